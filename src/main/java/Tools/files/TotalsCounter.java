package Tools.files;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import app.invoice.ShippingUtils;

/**
 * Summiert Beträge je Schlüssel und zählt die Einträge. Dient auch als Summe der Lohnanteile
 * eines Belegs: Schlüssel ist dann der Steuersatz, aus dem Netto, Steuer und Brutto berechnet werden.
 */
public final class TotalsCounter {

    /** Summen je Schlüssel (bei Lohnanteilen: je Steuersatz). */
    public final LinkedHashMap<Object, BigDecimal> entries = new LinkedHashMap<>();
    public BigDecimal net = BigDecimal.ZERO;
    public BigDecimal tax = BigDecimal.ZERO;
    public BigDecimal gross = BigDecimal.ZERO;
    private int count;

    /** Addiert (bzw. zieht bei subtract ab) einen Betrag zum Schlüssel und zählt den Eintrag. */
    public synchronized void add(Object key, BigDecimal amount, boolean subtract) {
        count++;
        if (amount != null) entries.merge(key, subtract ? amount.negate() : amount, BigDecimal::add);
    }

    /** Addiert einen Betrag zum Steuersatz. */
    public void add(BigDecimal amount, BigDecimal taxRate) {
        add(taxRate == null ? BigDecimal.ZERO : taxRate.stripTrailingZeros(), amount, false);
    }

    /** Anzahl der addierten Einträge. */
    public int count() {
        return count;
    }

    /** Summe zum Schlüssel; fehlt sie, 0 (zeroIfMissing) oder null. */
    public BigDecimal getSum(Object key, boolean zeroIfMissing) {
        BigDecimal sum = entries.get(key);
        return sum == null && zeroIfMissing ? BigDecimal.ZERO : sum;
    }

    /** Die Beträge sind Nettobeträge je Steuersatz: Steuer und Brutto daraus berechnen. */
    public void calculateFromNet() {
        net = tax = gross = BigDecimal.ZERO;
        for (Map.Entry<Object, BigDecimal> e : entries.entrySet()) {
            BigDecimal g = ShippingUtils.addPercent(e.getValue(), (BigDecimal) e.getKey());
            net = net.add(e.getValue());
            gross = gross.add(g);
        }
        tax = gross.subtract(net);
    }

    /** Die Beträge sind Bruttobeträge je Steuersatz: Netto und Steuer daraus berechnen. */
    public void calculateFromGross() {
        net = tax = gross = BigDecimal.ZERO;
        for (Map.Entry<Object, BigDecimal> e : entries.entrySet()) {
            BigDecimal n = ShippingUtils.grossToNet(e.getValue(), (BigDecimal) e.getKey());
            gross = gross.add(e.getValue());
            net = net.add(n);
        }
        tax = gross.subtract(net);
    }
}
