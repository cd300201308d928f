/*
 * Supplies a chart tab with exactly two rows, the paid and the open amounts, both summed over
 * documents of type 1 that are not cancelled.
 */
package app.statistics.charts.invoicing;

import app.statistics.charts.ChartTab;

/** Bezahlte und offene Beträge der nicht stornierten Rechnungen. */
public final class PaymentStats extends ChartTab {

    public PaymentStats() {
        super("Zahlungen", "Betrag", true, true);
    }

    @Override
    protected String getSql() {
        // COALESCE turns the NULL sum over an empty selection into 0, so both rows appear even
        // with no invoices. 'offen' is ENDBETRAG minus BETRAG_GEZAHLT for each document.
        return "SELECT 'bezahlt' AS K, COALESCE(SUM(D.BETRAG_GEZAHLT), 0) AS V"
                + " FROM R_DOKUMENTE D WHERE D.TYP = 1 AND D.STORNIERT = 0"
                + " UNION ALL SELECT 'offen', COALESCE(SUM(D.ENDBETRAG - D.BETRAG_GEZAHLT), 0)"
                + " FROM R_DOKUMENTE D WHERE D.TYP = 1 AND D.STORNIERT = 0";
    }
}
