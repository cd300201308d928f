package system.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Null-sichere Rechenhilfen mit BigDecimal.
 */
public final class TMath {

    private TMath() {
    }

    /** Summe; ein fehlender Wert zaehlt als 0; <code>nullIfNull</code>: fehlen beide, ist das Ergebnis <code>null</code> (sonst 0). */
    public static BigDecimal add(BigDecimal a, BigDecimal b, boolean nullIfNull) {
        if (a == null || b == null) {
            return a == null ? (b == null ? (nullIfNull ? null : BigDecimal.ZERO) : b) : a;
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

    /** <code>true</code>, wenn der Wert nicht 0 ist; <code>null</code> zaehlt als 0, wenn <code>nullIsZero</code>. */
    public static boolean isNotZero(BigDecimal v, boolean nullIsZero) {
        return !isZero(v, nullIsZero);
    }

    /** Kaufmaennisch gerundet, <code>null</code> bleibt <code>null</code>. */
    public static BigDecimal round(BigDecimal v, int decimals) {
        return v == null ? null : v.setScale(decimals, RoundingMode.HALF_UP);
    }

    /** <code>percent</code> Prozent von <code>value</code> (auf 4 Stellen); fehlt ein Wert, 0. */
    public static BigDecimal calcPercent(BigDecimal value, BigDecimal percent) {
        if (value == null || percent == null) {
            return BigDecimal.ZERO;
        }
        return value.multiply(percent).divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP);
    }

    /**
     * Anteil von <code>part</code> an <code>base</code> in Prozent (auf 4 Stellen).
     *
     * @param nullIfZero bei fehlendem Wert oder Basis 0 <code>null</code> statt 0 liefern
     */
    public static BigDecimal calcPercentOf(BigDecimal part, BigDecimal base, boolean nullIfZero) {
        if (part == null || base == null || base.signum() == 0) {
            return nullIfZero ? null : BigDecimal.ZERO;
        }
        return part.multiply(BigDecimal.valueOf(100)).divide(base, 4, RoundingMode.HALF_UP);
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

    /** <code>true</code>, wenn der Wert größer als 0 ist (<code>null</code> zählt als 0, wenn <code>nullIsZero</code>, sonst als nicht positiv). */
    public static boolean isPositive(BigDecimal v, boolean nullIsZero) {
        return v != null && v.signum() > 0;
    }

    /** <code>true</code>, wenn der Wert kleiner als 0 ist (<code>null</code> ist nicht negativ). */
    public static boolean isNegative(BigDecimal v, boolean nullIsZero) {
        return v != null && v.signum() < 0;
    }

    /** <code>a &lt; b</code>; fehlende Werte zählen als 0, wenn <code>nullIsZero</code>, sonst ist das Ergebnis <code>false</code>. */
    public static boolean isSmaller(BigDecimal a, BigDecimal b, boolean nullIsZero) {
        if (a == null || b == null) {
            if (!nullIsZero) {
                return false;
            }
            a = a == null ? BigDecimal.ZERO : a;
            b = b == null ? BigDecimal.ZERO : b;
        }
        return a.compareTo(b) < 0;
    }

    /** Wertgleichheit ohne Beachtung der Nachkommastellen; fehlende Werte zählen als 0, wenn <code>nullIsZero</code>. */
    public static boolean isEqual(BigDecimal a, BigDecimal b, boolean nullIsZero) {
        if (nullIsZero) {
            a = a == null ? BigDecimal.ZERO : a;
            b = b == null ? BigDecimal.ZERO : b;
        }
        return a == null || b == null ? a == b : a.compareTo(b) == 0;
    }

    /** <code>min &lt;= v &lt;= max</code>; ein fehlender Wert ist gültig, wenn <code>nullAllowed</code>. */
    public static boolean isBetween(BigDecimal v, int min, int max, boolean nullAllowed) {
        if (v == null) {
            return nullAllowed;
        }
        return v.compareTo(BigDecimal.valueOf(min)) >= 0 && v.compareTo(BigDecimal.valueOf(max)) <= 0;
    }
}
