/*
 * Supplies a chart tab that counts KONTAKT_GRUPPE rows per group ID.
 */
package app.statistics.charts.scout;

import app.statistics.charts.ChartTab;

/** Anzahl der Kontakte je Kontaktgruppe. */
public final class ScoutAdminStats extends ChartTab {

    public ScoutAdminStats() {
        super("Mitglieder je Gruppe", "Anzahl", false, false);
    }

    @Override
    protected String getSql() {
        // The concatenation makes the label a string, and ORDER BY 1 sorts on that label.
        return "SELECT '' || G.ID_GRUPPE AS K, COUNT(*) AS V FROM KONTAKT_GRUPPE G GROUP BY G.ID_GRUPPE ORDER BY 1";
    }
}
