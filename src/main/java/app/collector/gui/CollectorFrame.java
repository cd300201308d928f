package app.collector.gui;

import app.ui.OtherProductModule;

/**
 * Modul-Fenster des Schwesterprodukts "SammlerScout" (Stand-in: seine Programmteile gehören nicht zu diesem Build).
 */
public class CollectorFrame extends OtherProductModule
{
    public CollectorFrame()
    {
        super("SammlerScout");
    }
}
