package app.keys;

import app.ui.ModulePanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Modul-Fenster des Schwesterprodukts "Schlüsselverwaltung"; seine Programmteile gehören nicht zu diesem Build.
 */
public class KeyFrame extends ModulePanel
{
    @Override
    protected String getModuleName()
    {
        return "Schlüsselverwaltung";
    }

    @Override
    protected void loadData()
    {
        getContentPane().add(new JLabel("Dieses Modul gehört zum Programm \"Schlüsselverwaltung\"."), BorderLayout.CENTER);
        pack();
    }
}
