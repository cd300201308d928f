package Tools.dialogs;

import javax.swing.Icon;

/**
 * Meldung mit frei belegten Knöpfen und einem Schließen-Knopf ({@link ButtonDialog} mit Schließen-Text);
 * {@link #showDialog()} liefert die Nummer des gewählten Knopfs.
 */
public final class OptionDialog {

    /** Meldungsart "Fehlerbericht" (wird mit dem Fehler-Symbol gezeigt). */
    public static final int ERROR_REPORT = 6;

    private final ButtonDialog dialog;
    private String closeText = "Schließen";

    /** @param messageType Symbol wie bei JOptionPane (0 Fehler, 1 Information, 2 Warnung, 3 Frage) oder {@link #ERROR_REPORT} */
    public OptionDialog(String title, String message, int messageType) {
        dialog = new ButtonDialog(title, message, messageType == ERROR_REPORT ? 0 : messageType);
    }

    /** Fügt einen Knopf hinzu (vor dem Schließen-Knopf). */
    public void addButton(int id, Icon icon, String text, String tooltip) {
        dialog.addButton(id, icon, text, tooltip);
    }

    /** Beschriftung des Schließen-Knopfs (liefert 0); null = kein Schließen-Knopf. */
    public void setCloseText(String text) {
        closeText = text;
    }

    /** Zeigt den Dialog; liefert die Nummer des gewählten Knopfs oder 0 (Schließen). */
    public int showDialog() {
        if (closeText != null) {
            dialog.addButton(0, null, closeText, null);
            closeText = null;
        }
        return dialog.show();
    }
}
