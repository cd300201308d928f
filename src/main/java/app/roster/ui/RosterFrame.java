package app.roster.ui;

import app.ui.ModulePanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Modul-Fenster des Schwesterprodukts "Dienstplaner"; seine Programmteile gehören nicht zu diesem Build.
 */
public class RosterFrame extends ModulePanel
{
    @Override
    protected String getModuleName()
    {
        return "Dienstplaner";
    }

    @Override
    protected void loadData()
    {
        getContentPane().add(new JLabel("Dieses Modul gehört zum Programm \"Dienstplaner\"."), BorderLayout.CENTER);
        pack();
    }
}
