package Tools.gui;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.text.JTextComponent;

/**
 * Einheitliche Einstellungen für Textfelder, die längere Texte (Protokolle, Meldungen) nur anzeigen.
 */
public final class PaneHelper {

    private PaneHelper() {
    }

    /** Schreibgeschützt, Festbreitenschrift, Innenabstand. */
    public static void applyDefaults(JTextComponent pane) {
        pane.setEditable(false);
        pane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        pane.setMargin(new Insets(8, 8, 8, 8));
    }
}
