package app.keys;

import app.ui.OtherProductModule;

/**
 * Modul-Fenster des Schwesterprodukts "Schlüsselverwaltung" (Stand-in: seine Programmteile gehören nicht zu diesem Build).
 */
public class KeyFrame extends OtherProductModule
{
    public KeyFrame()
    {
        super("Schlüsselverwaltung");
    }
}
