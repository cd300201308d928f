package app.trainer.ui;

import app.ui.ModulePanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Modul-Fenster des Schwesterprodukts "Trainerscout"; seine Programmteile gehören nicht zu diesem Build.
 */
public class TrainerFrame extends ModulePanel
{
    @Override
    protected String getModuleName()
    {
        return "Trainerscout";
    }

    @Override
    protected void loadData()
    {
        getContentPane().add(new JLabel("Dieses Modul gehört zum Programm \"Trainerscout\"."), BorderLayout.CENTER);
        pack();
    }
}
