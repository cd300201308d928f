/*
 * Supplies ChartTab with a pie chart counting KONTAKT_STAMM rows, where TYP 1 counts as "Firmen"
 * and any other value, null included, counts as "Personen".
 */
package app.statistics.charts.general;

import app.statistics.charts.ChartTab;

/** Anzahl der Kontakte: Firmen und Personen. */
public final class TemplateChoice extends ChartTab {

    public TemplateChoice() {
        super("Kontakte je Art", "Anzahl", true, false);
    }

    @Override
    protected String getSql() {
        return "SELECT CASE WHEN K.TYP = 1 THEN 'Firmen' ELSE 'Personen' END AS K, COUNT(*) AS V FROM KONTAKT_STAMM K GROUP BY 1 ORDER BY 1";
    }
}
