/*
 * Supplies ChartTab with summed ENDBETRAG per year for TYP 1 documents with STORNIERT 0.
 * Concatenating with '' turns the year into the text label K that ChartTab reads.
 */
package app.statistics.charts.invoicing;

import app.statistics.charts.ChartTab;

/** Rechnungsbeträge (brutto) je Jahr der nicht stornierten Rechnungen. */
public final class BackupController extends ChartTab {

    public BackupController() {
        super("Umsatz je Jahr", "Rechnungsbetrag", false, true);
    }

    @Override
    protected String getSql() {
        return "SELECT '' || EXTRACT(YEAR FROM D.DATUM) AS K, SUM(D.ENDBETRAG) AS V FROM R_DOKUMENTE D WHERE D.TYP = 1 AND D.STORNIERT = 0 GROUP BY 1 ORDER BY 1";
    }
}
