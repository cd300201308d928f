package app.statistics.charts;

import Control.Main;
import Control.database.QueryResult;

import Tools.files.NumberFormatter;
import Tools.gui.tabs.BasePanel;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Reiter der Statistik: eine Auswertung der Datenbank (Spalten K = Bezeichnung, V = Wert) als Balken- oder
 * Tortendiagramm, darunter die Summe der Werte.
 */
public abstract class ChartTab extends BasePanel {

    private final String title;
    private final String valueLabel;
    private final boolean pie;
    private final boolean amounts;
    private final ChartPanel chartPanel = new ChartPanel(null);
    private final JLabel sumLabel = new JLabel();

    /** Werte der letzten Auswertung in der Reihenfolge der Abfrage */
    protected final Map<String, BigDecimal> values = new LinkedHashMap<>();

    /**
     * @param title      Reiter- und Diagrammtitel
     * @param valueLabel Beschriftung der Werte-Achse
     * @param pie        Tortendiagramm statt Balken
     * @param amounts    Werte sind Beträge (Summe in der Währung), sonst Anzahlen
     */
    protected ChartTab(String title, String valueLabel, boolean pie, boolean amounts) {
        this.title = title;
        this.valueLabel = valueLabel;
        this.pie = pie;
        this.amounts = amounts;
    }

    /** Abfrage mit den Spalten K (Bezeichnung) und V (Wert) */
    protected abstract String getSql();

    @Override
    protected final String getTitle() {
        return title;
    }

    @Override
    protected final void setUpTables() {
        setLayout(new BorderLayout());
        add(chartPanel, BorderLayout.CENTER);
        sumLabel.setFont(sumLabel.getFont().deriveFont(14f));
        add(sumLabel, BorderLayout.SOUTH);
    }

    @Override
    protected final void refresh() {
        values.clear();
        BigDecimal sum = BigDecimal.ZERO;
        QueryResult q = Main.getCachedDatabase();
        q.setSqlAndExecute(getSql());
        while (q.next2()) {
            BigDecimal value = q.getBigDecimal("V") == null ? BigDecimal.ZERO : q.getBigDecimal("V");
            values.put(q.getText("K"), value);
            sum = sum.add(value);
        }
        JFreeChart chart;
        if (pie) {
            DefaultPieDataset data = new DefaultPieDataset();
            values.forEach(data::setValue);
            chart = ChartFactory.createPieChart(title, data, true, true, false);
        } else {
            DefaultCategoryDataset data = new DefaultCategoryDataset();
            values.forEach((key, value) -> data.addValue(value, valueLabel, key));
            chart = ChartFactory.createBarChart(title, null, valueLabel, data);
        }
        chartPanel.setChart(chart);
        sumLabel.setText("Summe: " + (amounts ? NumberFormatter.formatCurrency(sum) : sum.stripTrailingZeros().toPlainString()));
    }
}
