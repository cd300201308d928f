package app.breeder.ui;

import app.ui.OtherProductModule;

/**
 * Modul-Fenster des Schwesterprodukts "Breeder Software" (Stand-in: seine Programmteile gehören nicht zu diesem Build).
 */
public class BreederFrame extends OtherProductModule
{
    public BreederFrame()
    {
        super("Breeder Software");
    }
}
