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
}
