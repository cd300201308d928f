/*
 * Builds the query for a chart tab that counts documents per type. The CASE turns TYP codes 1 to 7
 * into labels and every other code into 'sonstige'. ORDER BY 1 sorts by label text, so 'Abschlag'
 * comes first.
 */
package app.statistics.charts.invoicing;

import app.statistics.charts.ChartTab;

/** Anzahl der Belege je Belegart (Angebot, Auftrag, Lieferschein, Rechnung, ...). */
public final class OfficeLocator extends ChartTab {

    public OfficeLocator() {
        super("Belege je Art", "Anzahl", false, false);
    }

    @Override
    protected String getSql() {
        return "SELECT CASE D.TYP WHEN 1 THEN 'Rechnung' WHEN 2 THEN 'Abschlag' WHEN 3 THEN 'Lieferschein' WHEN 4 THEN 'Angebot'"
                + " WHEN 5 THEN 'Auftrag' WHEN 6 THEN 'Gutschrift' WHEN 7 THEN 'Korrekturrechnung' ELSE 'sonstige' END AS K,"
                + " COUNT(*) AS V FROM R_DOKUMENTE D GROUP BY 1 ORDER BY 1";
    }
}
