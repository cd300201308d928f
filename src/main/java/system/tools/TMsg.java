package system.tools;

import java.awt.Component;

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
        String text = details == null ? message : message + "\n\n" + details;
        JOptionPane.showMessageDialog(parent, text, title == null ? "Hinweis" : title, JOptionPane.INFORMATION_MESSAGE);
    }
}
