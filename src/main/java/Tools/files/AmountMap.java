package Tools.files;

import java.math.BigDecimal;
import java.util.HashMap;

/** Laufende Beträge je Schlüssel (z.B. Soll- oder Haben-Saldo je Konto). */
public final class AmountMap {

    private final HashMap<Integer, BigDecimal> amounts = new HashMap<>();

    /** Addiert den Betrag zum Schlüssel oder ersetzt (replace) den bisherigen Wert. */
    public void put(int key, BigDecimal amount, boolean replace) {
        if (amount == null) amount = BigDecimal.ZERO;
        amounts.merge(key, amount, replace ? (old, val) -> val : BigDecimal::add);
    }

    /** Liefert den Betrag zum Schlüssel; fehlt er, null (nullIfMissing) oder 0. */
    public BigDecimal get(int key, boolean nullIfMissing) {
        BigDecimal value = amounts.get(key);
        return value != null || nullIfMissing ? value : BigDecimal.ZERO;
    }
}
