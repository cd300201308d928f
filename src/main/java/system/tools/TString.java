package system.tools;

/**
 * Null-sichere Hilfen fuer Zeichenketten.
 */
public final class TString {

    private TString() {
    }

    /** <code>true</code>, wenn der Text fehlt oder nur aus Leerzeichen besteht. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Der erste nicht leere Text oder <code>null</code>. */
    public static String getFirstData(String... values) {
        // Blank texts are skipped, but the first filled one is returned untrimmed.
        for (String v : values) {
            if (!isEmpty(v)) {
                return v;
            }
        }
        return null;
    }

    /** Gegenteil von {@link #isEmpty(String)}. */
    public static boolean isSet(String s) {
        return !isEmpty(s);
    }

    /**
     * Prueft mehrere Texte.
     *
     * @param all <code>true</code>: alle muessen leer sein; <code>false</code>: einer leer genuegt
     */
    public static boolean isEmptyMulti(boolean all, String... values) {
        // Stops at the first value that breaks the rule. With all=true it gives false at the first
        // filled text, and with all=false it gives true at the first blank one. With no values the
        // result is all.
        for (String v : values) {
            if (isEmpty(v) != all) {
                return !all;
            }
        }
        return all;
    }

    /**
     * Verbindet zwei Texte mit Trenner; ist einer leer, entfaellt der Trenner.
     *
     * @param ifEmpty Ergebnis, wenn beide leer sind
     */
    public static String concat(Object first, String separator, Object second, String ifEmpty) {
        // Both sides are taken by toString(). A blank side drops the separator, so concat(null,
        // "-", "B", "?") gives "B".
        String a = first == null ? null : first.toString();
        String b = second == null ? null : second.toString();
        if (isEmpty(a)) {
            return isEmpty(b) ? ifEmpty : b;
        }
        if (isEmpty(b)) {
            return a;
        }
        return a + (separator == null ? "" : separator) + b;
    }

    /**
     * <code>true</code>, wenn der Text einem der Kandidaten gleicht (zwei <code>null</code> gelten als gleich).
     */
    public static boolean equals(String s, boolean ignoreCase, String... candidates) {
        for (String c : candidates) {
            if (s == null ? c == null : (ignoreCase ? s.equalsIgnoreCase(c) : s.equals(c))) {
                return true;
            }
        }
        return false;
    }

    /** <code>true</code>, wenn der Text den Teiltext enthält, ohne Groß-/Kleinschreibung (null enthält nichts). */
    public static boolean containsIgnoreCase(String s, String part) {
        return s != null && part != null && s.toLowerCase().contains(part.toLowerCase());
    }

    /** Ersetzt mehrere aufeinanderfolgende Leerzeichen durch eines. */
    public static String removeMultipleSpaces(String s) {
        // Only plain spaces are merged; tabs and line breaks stay.
        return s == null ? null : s.replaceAll(" {2,}", " ");
    }

    /**
     * Großschreibung Zeichen für Zeichen, damit sich die Länge nicht ändert (z. B. bleibt 'ß' erhalten), wie UPPER der
     * Datenbank; für Suchtexte, die mit UPPER(spalte) verglichen werden.
     */
    public static String toUpperCase(String s) {
        // Null is not accepted here. Character.toUpperCase uses no locale, so the result does not
        // depend on the default locale.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            sb.appendCodePoint(Character.toUpperCase(cp));
            // Advances by the code point's char count, so a surrogate pair is upper-cased as one
            // character.
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /** Laenge des Texts; <code>null</code> hat die Laenge 0. */
    public static int getLength(String s) {
        return s == null ? 0 : s.length();
    }
}
