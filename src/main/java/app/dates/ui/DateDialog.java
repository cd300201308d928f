package app.dates.ui;

import app.ui.OtherProductModule;

/**
 * Modul-Fenster des Schwesterprodukts "Newsletter & Kontakte" (Stand-in: seine Programmteile gehören nicht zu diesem Build).
 */
public class DateDialog extends OtherProductModule
{
    public DateDialog()
    {
        super("Newsletter & Kontakte");
    }
}
