package Tools.dialogs;

import Control.database.Settings;

import java.awt.Component;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * Fortlaufende Nummernkreise (Belege, Kontakte, Artikel ...): die zuletzt vergebene Nummer steht in der
 * Einstellung des Nummernkreises (z.B. "AUTONUM_KONTAKT-NR"); die nächste zählt deren letzte Ziffernfolge hoch.
 */
public final class AutoNumberer {

    private static final Pattern LAST_DIGITS = Pattern.compile("(\\d+)(\\D*)$");

    private AutoNumberer() {
    }

    /** Schlüssel des Nummernkreises eines Belegtyps. */
    public static String numberFor(int documentType) {
        return "AUTONUM_BELEG-" + documentType;
    }

    /**
     * Nächste Nummer des Nummernkreises, z.B. "RE-0041" wird "RE-0042" (Stellenzahl bleibt erhalten).
     *
     * @param assign true vergibt die Nummer (speichert sie als zuletzt vergebene)
     */
    public static synchronized String numberFor(String key, boolean assign) {
        String last = Settings.getStringOrDefault(key, true);
        String next;
        if (last == null || last.isBlank()) {
            next = "1";
        } else {
            Matcher m = LAST_DIGITS.matcher(last);
            if (m.find()) {
                String digits = m.group(1);
                String raised = new BigInteger(digits).add(BigInteger.ONE).toString();
                while (raised.length() < digits.length()) {
                    raised = "0" + raised;
                }
                next = last.substring(0, m.start(1)) + raised + m.group(2);
            } else {
                next = last + "1";
            }
        }
        if (assign) {
            Settings.saveValue(key, next);
        }
        return next;
    }

    /** Vergibt die nächste Nummer des Nummernkreises und trägt sie ins Feld ein. */
    public static void generateNumber(String key, JTextComponent field) {
        field.setText(numberFor(key, true));
    }

    /**
     * Einstellungen des Nummernkreises: fragt nach der zuletzt vergebenen Nummer (Muster der folgenden,
     * z.B. "K-0100"); die nächste zählt deren letzte Ziffernfolge hoch.
     */
    public static void openSettings(Component owner, String key, String label) {
        String last = Settings.getStringOrDefault(key, true);
        Object value = JOptionPane.showInputDialog(owner, "Zuletzt vergebene " + (label == null ? "Nummer" : label)
                + " (die nächste zählt die letzten Ziffern hoch):", "Nummerierung", JOptionPane.QUESTION_MESSAGE,
                null, null, last == null ? "" : last);
        if (value != null) {
            Settings.saveValue(key, value.toString().trim());
        }
    }
}
