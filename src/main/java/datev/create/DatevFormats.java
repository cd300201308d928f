package datev.create;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Zahlen- und Textformate der DATEV-XML-Formate: Dezimalpunkt, feste Nachkommastellen, Längengrenzen. */
public final class DatevFormats {

    private DatevFormats() {
    }

    /** Beträge, Mengen und Steuersätze: genau zwei Nachkommastellen, z.B. "-12.50" */
    public static DecimalFormat getDeci2() {
        return create("0.00");
    }

    /** Netto-Einzelpreise: genau drei Nachkommastellen, z.B. "8.403" */
    public static DecimalFormat getDeci3() {
        return create("0.000");
    }

    private static DecimalFormat create(String pattern) {
        DecimalFormat f = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
        f.setRoundingMode(RoundingMode.HALF_UP);
        f.setGroupingUsed(false);
        return f;
    }

    /** Kürzt einen Text auf die im Format erlaubte Länge; <code>null</code> bleibt <code>null</code>. */
    public static String cut(String s, int maxLength) {
        return s == null || s.length() <= maxLength ? s : s.substring(0, maxLength);
    }
}
