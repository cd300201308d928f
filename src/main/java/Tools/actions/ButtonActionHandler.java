package Tools.actions;

import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;

/**
 * Liefert die Einträge des Aufklapp-Menüs eines Befehlsknopfs aus
 * {@link Tools.files.ButtonFactory#createButton} (z.B. die wählbaren Druckvorlagen).
 */
public interface ButtonActionHandler {

    /** Füllt das Menü, das beim Aufklappen des Knopfs angezeigt wird. */
    void fillMenu(JCommandPopupMenu menu);
}
