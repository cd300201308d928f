package system.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.UUID;

/**
 * Typumwandlungen (Convert): Zahlen in Text in der Landeseinstellung und zurueck.
 */
public final class TC {

    private TC() {
    }

    /**
     * Formatiert eine Zahl mit fester Anzahl Nachkommastellen; bei negativer Anzahl
     * so viele wie noetig (hoechstens 10). <code>null</code> ergibt einen leeren Text.
     */
    public static String toString(Object value, int decimals) {
        if (value == null) {
            return "";
        }
        DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance();
        f.setRoundingMode(RoundingMode.HALF_UP);
        f.setMinimumFractionDigits(Math.max(decimals, 0));
        f.setMaximumFractionDigits(decimals < 0 ? 10 : decimals);
        return f.format(value instanceof Number ? value : toBigDecimal(String.valueOf(value), -1, false));
    }

    /** Zahl im angegebenen Format (z.B. mit Dezimalpunkt); <code>null</code> ergibt einen leeren Text. */
    public static String toString(Object value, DecimalFormat format) {
        return value == null ? "" : format.format(value);
    }

    /** Text eines Werts (z.B. UUID); <code>null</code> ergibt einen leeren Text. */
    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    /** UUID aus Text; leer oder ungueltig ergibt <code>null</code>. */
    public static UUID toUUID(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : UUID.fromString(text.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Betrag mit zwei Nachkommastellen und nachgestellter Waehrung, z.B. "12,50 EUR". */
    public static String toStringCurrency(Number value, String currency) {
        String s = toString(value, 2);
        return currency == null || currency.isEmpty() ? s : s + " " + currency;
    }

    /** Dateigroesse in B, KB, MB oder GB. */
    public static String toStringFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double v = size;
        int i = 0;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return toString(v, i == 0 ? 0 : 1) + " " + units[i];
    }

    /** Ganzzahl mit fuehrenden Nullen auf die gewuenschte Stellenzahl. */
    public static String toStringLeadingZeros(int value, int digits) {
        return String.format("%0" + Math.max(digits, 1) + "d", value);
    }

    /**
     * Liest eine Zahl aus einem Text in der Landeseinstellung (Tausenderpunkte erlaubt).
     *
     * @param decimals    Nachkommastellen (kaufmaennisch gerundet), negativ: unveraendert
     * @param nullAllowed <code>true</code>: ungueltige/leere Eingabe ergibt <code>null</code>, sonst 0
     */
    public static BigDecimal toBigDecimal(String text, int decimals, boolean nullAllowed) {
        BigDecimal ret = null;
        if (text != null) {
            String s = text.replace("\u20ac", "").replace(" ", "").replace("\u00a0", "").trim();
            DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance();
            f.setParseBigDecimal(true);
            ParsePosition pos = new ParsePosition(0);
            Object o = s.isEmpty() ? null : f.parse(s, pos);
            if (o != null && pos.getIndex() == s.length()) {
                ret = (BigDecimal) o;
            }
        }
        if (ret == null) {
            return nullAllowed ? null : BigDecimal.ZERO;
        }
        return decimals >= 0 ? ret.setScale(decimals, RoundingMode.HALF_UP) : ret;
    }

    /** Ganzzahl aus einem Text oder einer Zahl; ungueltig ergibt 0. */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return 0;
        }
        String s = value.toString().trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return toBigDecimal(s, 0, false).intValue();
        }
    }

    /** Ganzzahl aus Text; leer oder ungueltig ergibt 0. */
    public static long toLong(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Zahl mit mindestens <code>minDecimals</code> und hoechstens <code>maxDecimals</code> Nachkommastellen; <code>null</code> ergibt "". */
    public static String toString(Object value, int minDecimals, int maxDecimals) {
        if (value == null) {
            return "";
        }
        DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance();
        f.setRoundingMode(RoundingMode.HALF_UP);
        f.setMinimumFractionDigits(minDecimals);
        f.setMaximumFractionDigits(Math.max(minDecimals, maxDecimals));
        return f.format(value);
    }

    /** Prozentsatz mit hoechstens <code>decimals</code> Nachkommastellen, z.B. "19 %"; <code>null</code> ergibt "". */
    public static String toStringPercent(BigDecimal value, int decimals) {
        return value == null ? "" : toString(value, 0, decimals) + " %";
    }
}
