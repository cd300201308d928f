package Tools;

import java.nio.charset.StandardCharsets;

/**
 * Bereinigt Texte aus externen Datenbanken: doppelt kodiertes UTF-8 (z.B. "Ã¼" statt "ü"),
 * Steuerzeichen und Leerraum am Rand.
 */
public final class StringSanitizer {

    private StringSanitizer() {
    }

    public static String clean(String s) {
        if (s == null) {
            return null;
        }
        if (s.matches("(?s).*[\u00c2\u00c3][\u0080-\u00bf].*")) {
            String repaired = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (!repaired.contains("\ufffd") && s.chars().allMatch(c -> c < 256)) {
                s = repaired;
            }
        }
        return s.replaceAll("[\\p{Cntrl}&&[^\\n\\t]]", "").trim();
    }
}
