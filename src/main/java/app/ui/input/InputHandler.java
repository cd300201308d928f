package app.ui.input;

import app.modules.ComboBoxUtil;
import app.vehicle.Vehicle;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Eingabe der Schlüsselnummern (HSN/TSN) in den Fahrzeug-Fenstern: beim Tippen nur Ziffern, Buchstaben (groß),
 * Leerzeichen und '/'; mit Match-Anzeige sucht Enter den Fahrzeugtyp in der KBA-Datenbank, und nach jeder Taste
 * wird er gesucht, sobald HSN (4 Ziffern) und TSN (3 Zeichen) vollständig sind.
 */
final class InputHandler {

    private final JTextField field;
    private final JLabel matchLabel;

    /** @param matchLabel Anzeige des gefundenen Fahrzeugtyps oder null (nur Eingabefilter) */
    InputHandler(JTextField field, JLabel matchLabel) {
        this.field = field;
        this.matchLabel = matchLabel;
    }

    void handleAction(ActionEvent event) {
        showMatch();
    }

    void handleKeyReleased(KeyEvent event) {
        if (field.getText().trim().matches("\\d{4}[ /]+\\w{3}")) {
            showMatch();
        } else if (matchLabel != null) {
            matchLabel.setText(" ");
        }
    }

    void handleKeyTyped(KeyEvent event) {
        char c = event.getKeyChar();
        if (Character.isLetterOrDigit(c) || c == ' ' || c == '/') {
            event.setKeyChar(Character.toUpperCase(c));
        } else if (!Character.isISOControl(c)) {
            event.consume();
        }
    }

    /** Zeigt den zu den Schlüsselnummern gefundenen Fahrzeugtyp; null, wenn keiner gefunden wurde. */
    ComboBoxUtil showMatch() {
        ComboBoxUtil match = Vehicle.findByHsnTsn(field.getText());
        if (matchLabel != null) {
            matchLabel.setText(match == null ? "kein Fahrzeugtyp gefunden" : match.text);
        }
        return match;
    }
}
