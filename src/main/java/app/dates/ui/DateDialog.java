package app.dates.ui;

import app.ui.ModulePanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Modul-Fenster des Schwesterprodukts "Newsletter & Kontakte"; seine Programmteile gehören nicht zu diesem Build.
 */
public class DateDialog extends ModulePanel
{
    @Override
    protected String getModuleName()
    {
        return "Newsletter & Kontakte";
    }

    @Override
    protected void loadData()
    {
        getContentPane().add(new JLabel("Dieses Modul gehört zum Programm \"Newsletter & Kontakte\"."), BorderLayout.CENTER);
        pack();
    }
}
