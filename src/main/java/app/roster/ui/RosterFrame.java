package app.roster.ui;

import app.ui.OtherProductModule;

/**
 * Modul-Fenster des Schwesterprodukts "Dienstplaner" (Stand-in: seine Programmteile gehören nicht zu diesem Build).
 */
public class RosterFrame extends OtherProductModule
{
    public RosterFrame()
    {
        super("Dienstplaner");
    }
}
