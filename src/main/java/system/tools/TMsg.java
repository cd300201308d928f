/*
 * Shows modal message, confirmation and input dialogs, using a Swing JOptionPane for Swing parents
 * and a JavaFX Alert otherwise. Every JavaFX dialog runs through TFx.runAndWait, so callers on any
 * thread block until the user closes it and then get the result. fxAlert puts the message in the
 * header and the details in the content. The confirm methods create their own affirmative button
 * and report true only when the returned button is that same object, so closing the window counts
 * as a refusal.
 */
package system.tools;

import java.awt.Component;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputDialog;
import javafx.stage.Window;

import javax.swing.JOptionPane;

/**
 * Einfache Meldungsfenster.
 */
public final class TMsg {

    private TMsg() {
    }

    /**
     * Zeigt einen Hinweis.
     *
     * @param title   Fenstertitel, <code>null</code> fuer "Hinweis"
     * @param details zusaetzlicher Text unter der Meldung oder <code>null</code>
     */
    public static void info(Component parent, String title, String message, String details) {
        // Without a Swing parent on the JavaFX thread, a JavaFX alert is used; the cast selects
        // the Object overload, which then takes the Window branch with a null owner.
        if (parent == null && TFx.isFxThread()) {
            info((Object) null, title, message, details); // aus JavaFX-Fenstern: JavaFX-Meldung
            return;
        }
        // The details follow the message after one blank line.
        String text = details == null ? message : message + "\n\n" + details;
        JOptionPane.showMessageDialog(parent, text, title == null ? "Hinweis" : title, JOptionPane.INFORMATION_MESSAGE);
    }

    /** Hinweis über einem JavaFX-Fenster (<code>owner</code>: Window oder <code>null</code>; Swing-Komponenten wie oben) */
    public static void info(Object owner, String title, String message, String details) {
        if (owner instanceof Component) {
            info((Component) owner, title, message, details);
        } else {
            // Any owner that is not a Swing Component must be a JavaFX Window or null, or this
            // cast fails.
            fxAlert(AlertType.INFORMATION, (Window) owner, title == null ? "Hinweis" : title, message, details);
        }
    }

    /** Fehlermeldung über einem JavaFX-Fenster */
    public static void error(Window owner, String title, String message, String details) {
        fxAlert(AlertType.ERROR, owner, title == null ? "Fehler" : title, message, details);
    }

    public static void error(Window owner, String message) {
        error(owner, null, message, null);
    }

    public static void error(String message) {
        error(null, null, message, null);
    }

    /** Rückfrage mit eigenen Beschriftungen der Schaltflächen; <code>true</code> bei <code>yesText</code> */
    public static boolean confirm(Window owner, String title, String message, String details, String yesText, String noText) {
        // Giving the buttons the OK and CANCEL button data lets JavaFX place and treat them as the
        // affirmative and cancel choices despite their custom labels; a null noText uses the
        // standard cancel button.
        ButtonType yes = new ButtonType(yesText, ButtonType.OK.getButtonData());
        ButtonType no = noText == null ? ButtonType.CANCEL : new ButtonType(noText, ButtonType.CANCEL.getButtonData());
        return fxAlert(AlertType.CONFIRMATION, owner, title == null ? "Rückfrage" : title, message, details, yes, no) == yes;
    }

    /** Rückfrage vor dem Löschen; <code>true</code> bei "Löschen" */
    public static boolean confirmDelete(Window owner, String message, String details) {
        ButtonType delete = new ButtonType("Löschen", ButtonType.OK.getButtonData());
        return fxAlert(AlertType.CONFIRMATION, owner, "Löschen", message, details, delete, ButtonType.CANCEL) == delete;
    }

    /** Rückfrage, ob das Fenster ohne Speichern der Eingaben geschlossen werden soll */
    public static boolean confirmClose(Window owner) {
        ButtonType close = new ButtonType("Schließen", ButtonType.OK.getButtonData());
        return fxAlert(AlertType.CONFIRMATION, owner, "Schließen", "Fenster schließen?",
                "Die bisherigen Eingaben gehen dabei verloren.", close, ButtonType.CANCEL) == close;
    }

    /**
     * Fragt einen Text ab.
     *
     * @return die Eingabe oder <code>null</code> bei Abbruch
     */
    public static String input(Window owner, String title, String message, String details, String defaultValue) {
        return TFx.runAndWait(() -> {
            // A missing default shows an empty field; cancelling gives an empty Optional and so
            // returns null.
            TextInputDialog dlg = new TextInputDialog(defaultValue == null ? "" : defaultValue);
            dlg.initOwner(owner);
            dlg.setTitle(title == null ? "Eingabe" : title);
            dlg.setHeaderText(message);
            dlg.setContentText(details);
            Optional<String> result = dlg.showAndWait();
            return result.orElse(null);
        });
    }

    private static ButtonType fxAlert(AlertType type, Window owner, String title, String message, String details,
            ButtonType... buttons) {
        return TFx.runAndWait(() -> {
            // Without given buttons, the Alert keeps the default buttons of its type; the empty
            // content text is replaced right after by the details.
            Alert alert = buttons.length == 0 ? new Alert(type) : new Alert(type, "", buttons);
            alert.initOwner(owner);
            alert.setTitle(title);
            alert.setHeaderText(message);
            alert.setContentText(details);
            alert.setResizable(true);
            // Closing the dialog without a button result yields CANCEL, so callers comparing with
            // their own button get false.
            return alert.showAndWait().orElse(ButtonType.CANCEL);
        });
    }
}
