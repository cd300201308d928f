/*
 * Supplies ChartTab with the ten highest summed quantities of positions with TYP 1 and POS_TYP 0
 * that reference an article and belong to documents with STORNIERT 0. Grouping by description
 * merges same-named articles, and the sum is shown as a plain number.
 */
package app.statistics.charts.general;

import app.statistics.charts.ChartTab;

/** Die zehn in Rechnungen meistverkauften Artikel (Summe der Mengen). */
public final class SalesStats extends ChartTab {

    public SalesStats() {
        super("Verkaufte Menge je Artikel", "Menge", false, false);
    }

    @Override
    protected String getSql() {
        return "SELECT FIRST 10 P.BEZEICHNUNG AS K, SUM(P.MENGE) AS V FROM R_POSITIONEN_VIEW P WHERE P.TYP = 1 AND P.POS_TYP = 0"
                + " AND P.ID_ARTIKEL IS NOT NULL AND P.ID_DOKUMENT IN (SELECT ID FROM R_DOKUMENTE WHERE STORNIERT = 0)"
                + " GROUP BY P.BEZEICHNUNG ORDER BY 2 DESC";
    }
}
