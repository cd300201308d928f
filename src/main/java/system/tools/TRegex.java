package system.tools;

/**
 * Textbearbeitung mit regulaeren Ausdruecken.
 */
public final class TRegex {

    private TRegex() {
    }

    /** Entfernt alle XML-/HTML-Tags. */
    public static String removeXML(String s) {
        return s == null ? null : s.replaceAll("<[^>]*>", "");
    }

    /** Entfernt alle Leerraum-Zeichen. */
    public static String removeWhitespaces(String s) {
        return s == null ? null : s.replaceAll("\\s+", "");
    }

    /** Text zwischen dem ersten <code>start</code> und dem darauf folgenden <code>end</code>; <code>null</code>, wenn nicht gefunden. */
    public static String getStringBetweenStrings(String s, String start, String end) {
        int a = s == null ? -1 : s.indexOf(start);
        int b = a < 0 ? -1 : s.indexOf(end, a + start.length());
        return b < 0 ? null : s.substring(a + start.length(), b);
    }
}
