package app.export.support;

import app.actions.AppActions;
import app.invoice.InvoiceSettings;

/**
 * Prüft vor PDF- und DATEV-Exporten, ob LibreOffice/OpenOffice zum Erzeugen der PDFs vorhanden ist.
 */
public final class ExportSupport
{
    private ExportSupport()
    {
    }

    /** <code>true</code>, wenn soffice gefunden wurde; sonst Meldung an den Benutzer */
    public static boolean isAvailable()
    {
        if (InvoiceSettings.getSofficeFile() != null)
        {
            return true;
        }
        AppActions.showMessage((String) null, "OpenOffice / LibreOffice nicht gefunden");
        return false;
    }
}
