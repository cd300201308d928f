package Tools.dialogs;

import app.ui.WaitCursor;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Fragt einen Text ab (einzeilig oder mehrzeilig).
 */
public final class InputDialog {

    private InputDialog() {
    }

    /**
     * @param message Beschriftung über dem Eingabefeld
     * @param title Fenstertitel
     * @param value vorbelegter Text
     * @param rows 0 = einzeiliges Feld, sonst Zeilenzahl eines mehrzeiligen Felds
     * @return der eingegebene Text oder null bei Abbruch
     */
    public static String ask(String message, String title, String value, int rows) {
        JTextComponent field = rows > 0 ? new JTextArea(value, rows, 30) : new JTextField(value, 30);
        JPanel panel = new JPanel(new BorderLayout(0, 4));
        panel.add(new JLabel(message), BorderLayout.NORTH);
        panel.add(rows > 0 ? new JScrollPane(field) : field, BorderLayout.CENTER);
        Integer answer = MessageBox.onEdt(() -> JOptionPane.showConfirmDialog(WaitCursor.getMainFrame(), panel, title,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE));
        return answer != null && answer == JOptionPane.OK_OPTION ? field.getText() : null;
    }
}
