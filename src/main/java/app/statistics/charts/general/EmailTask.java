/*
 * Supplies ChartTab with a bar chart of the ten articles with the highest stock value, computed in
 * SQL as stock times purchase price cast to NUMERIC(15,2). Articles whose stock or price is zero
 * or below are excluded.
 */
package app.statistics.charts.general;

import app.statistics.charts.ChartTab;

/** Die zehn Artikel mit dem höchsten Lagerwert (Bestand mal Einkaufspreis). */
public final class EmailTask extends ChartTab {

    public EmailTask() {
        super("Lagerwert je Artikel", "Lagerwert (Einkauf)", false, true);
    }

    @Override
    protected String getSql() {
        return "SELECT FIRST 10 A.BEZEICHNUNG AS K, CAST(A.BESTAND * A.EINKAUFSPREIS AS NUMERIC(15,2)) AS V FROM R_ARTIKEL A"
                + " WHERE A.BESTAND > 0 AND A.EINKAUFSPREIS > 0 ORDER BY 2 DESC";
    }
}
