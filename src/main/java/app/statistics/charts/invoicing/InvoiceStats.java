/*
 * Supplies ChartTab with summed ENDBETRAG per year and month of TYP 1 documents with STORNIERT 0.
 * The label is year, hyphen and LPAD-padded month, e.g. month 4 becomes "04", so ordering by label
 * stays chronological.
 */
package app.statistics.charts.invoicing;

import app.statistics.charts.ChartTab;

/** Rechnungsbeträge (brutto) je Monat der nicht stornierten Rechnungen. */
public final class InvoiceStats extends ChartTab {

    public InvoiceStats() {
        super("Rechnungen je Monat", "Rechnungsbetrag", false, true);
    }

    @Override
    protected String getSql() {
        return "SELECT EXTRACT(YEAR FROM D.DATUM) || '-' || LPAD(EXTRACT(MONTH FROM D.DATUM), 2, '0') AS K, SUM(D.ENDBETRAG) AS V "
                + "FROM R_DOKUMENTE D WHERE D.TYP = 1 AND D.STORNIERT = 0 GROUP BY 1 ORDER BY 1";
    }
}
