/*
 * Supplies a chart tab with net position totals per VAT rate, taken from non-cancelled documents
 * of type 1 and from positions of type 0 only.
 */
package app.statistics.charts.invoicing;

import app.statistics.charts.ChartTab;

/** Netto-Umsatz der Rechnungspositionen je Mehrwertsteuersatz. */
public final class SaleDetailStage extends ChartTab {

    public SaleDetailStage() {
        super("Umsatz je Steuersatz", "Umsatz (netto)", true, true);
    }

    @Override
    protected String getSql() {
        // The label appends ' %' to the rate, so 19 becomes '19 %'. Grouping and sorting use the
        // raw rate column, not the label text.
        return "SELECT P.MWST_SATZ || ' %' AS K, SUM(P.NETTO_GESAMT) AS V FROM R_POSITIONEN P JOIN R_DOKUMENTE D ON D.ID = P.ID_DOKUMENT"
                + " WHERE D.TYP = 1 AND D.STORNIERT = 0 AND P.TYP = 0 GROUP BY P.MWST_SATZ ORDER BY P.MWST_SATZ";
    }
}
