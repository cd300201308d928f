package app.trainer.ui;

import app.ui.OtherProductModule;

/**
 * Modul-Fenster des Schwesterprodukts "Trainerscout" (Stand-in: seine Programmteile gehören nicht zu diesem Build).
 */
public class TrainerFrame extends OtherProductModule
{
    public TrainerFrame()
    {
        super("Trainerscout");
    }
}
