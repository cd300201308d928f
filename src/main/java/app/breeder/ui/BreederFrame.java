package app.breeder.ui;

import app.ui.ModulePanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Modul-Fenster des Schwesterprodukts "Breeder Software"; seine Programmteile gehören nicht zu diesem Build.
 */
public class BreederFrame extends ModulePanel
{
    @Override
    protected String getModuleName()
    {
        return "Breeder Software";
    }

    @Override
    protected void loadData()
    {
        getContentPane().add(new JLabel("Dieses Modul gehört zum Programm \"Breeder Software\"."), BorderLayout.CENTER);
        pack();
    }
}
