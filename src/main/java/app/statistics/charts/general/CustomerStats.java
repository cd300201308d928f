package app.statistics.charts.general;

import app.statistics.charts.ChartTab;

/** Die zehn Kunden mit der höchsten Summe ihrer Rechnungsbeträge (brutto). */
public final class CustomerStats extends ChartTab {

    public CustomerStats() {
        super("Umsatz je Kunde", "Rechnungsbetrag", false, true);
    }

    @Override
    protected String getSql() {
        return "SELECT FIRST 10 D.NAME AS K, SUM(D.ENDBETRAG) AS V FROM R_DOKUMENTE_VIEW D WHERE D.TYP = 1 AND D.STORNIERT = 0"
                + " GROUP BY D.NAME ORDER BY 2 DESC";
    }
}
