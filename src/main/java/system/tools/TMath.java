package system.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Null-sichere Rechenhilfen mit BigDecimal.
 */
public final class TMath {

    private TMath() {
    }

    /** Summe; <code>nullIfNull</code>: fehlt ein Wert, ist das Ergebnis <code>null</code>, sonst zaehlt er als 0. */
    public static BigDecimal add(BigDecimal a, BigDecimal b, boolean nullIfNull) {
        if (a == null || b == null) {
            return nullIfNull ? null : (a == null ? (b == null ? BigDecimal.ZERO : b) : a);
        }
        return a.add(b);
    }

    /** Produkt; <code>nullIfNull</code>: fehlt ein Wert, ist das Ergebnis <code>null</code>, sonst 0. */
    public static BigDecimal multiply(BigDecimal a, BigDecimal b, boolean nullIfNull) {
        if (a == null || b == null) {
            return nullIfNull ? null : BigDecimal.ZERO;
        }
        return a.multiply(b);
    }

    /** <code>true</code>, wenn der Wert 0 ist; <code>null</code> zaehlt als 0, wenn <code>nullIsZero</code>. */
    public static boolean isZero(BigDecimal v, boolean nullIsZero) {
        return v == null ? nullIsZero : v.signum() == 0;
    }

    /** Kaufmaennisch gerundet, <code>null</code> bleibt <code>null</code>. */
    public static BigDecimal round(BigDecimal v, int decimals) {
        return v == null ? null : v.setScale(decimals, RoundingMode.HALF_UP);
    }

    /**
     * Abweichung von <code>value</code> gegenueber <code>base</code> in Prozent (auf 2 Stellen);
     * <code>null</code>, wenn ein Wert fehlt oder die Basis 0 ist.
     *
     * @param absolute Betrag der Abweichung statt Vorzeichen
     */
    public static BigDecimal calcPercentDifference(BigDecimal value, BigDecimal base, boolean absolute) {
        if (value == null || base == null || base.signum() == 0) {
            return null;
        }
        BigDecimal p = value.subtract(base).multiply(BigDecimal.valueOf(100)).divide(base, 2, RoundingMode.HALF_UP);
        return absolute ? p.abs() : p;
    }
}
