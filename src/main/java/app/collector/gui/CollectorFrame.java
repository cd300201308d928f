package app.collector.gui;

import app.ui.ModulePanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Modul-Fenster des Schwesterprodukts "SammlerScout"; seine Programmteile gehören nicht zu diesem Build.
 */
public class CollectorFrame extends ModulePanel
{
    @Override
    protected String getModuleName()
    {
        return "SammlerScout";
    }

    @Override
    protected void loadData()
    {
        getContentPane().add(new JLabel("Dieses Modul gehört zum Programm \"SammlerScout\"."), BorderLayout.CENTER);
        pack();
    }
}
