package Tools.util;

/**
 * Ganzzahl-Hilfen.
 */
public final class TInteger {

    private TInteger() {
    }

    /** Ganzzahl aus Text (Leerraum wird ignoriert); leer oder ungueltig ergibt 0. */
    public static int fromString(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
