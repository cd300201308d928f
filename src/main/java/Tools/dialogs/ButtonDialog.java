package Tools.dialogs;

import app.ui.WaitCursor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Meldung mit frei belegten Knöpfen; {@link #show()} liefert die Nummer des gewählten Knopfs.
 */
public final class ButtonDialog {

    private final String title;
    private final String message;
    private final int messageType;
    private final List<JButton> buttons = new ArrayList<>();
    private final List<Integer> ids = new ArrayList<>();

    /** @param messageType Symbol wie bei JOptionPane (0 Fehler, 1 Information, 2 Warnung, 3 Frage) */
    public ButtonDialog(String title, String message, int messageType) {
        this.title = title;
        this.message = message;
        this.messageType = messageType;
    }

    /** Fügt einen Knopf hinzu; tooltip (z.B. ein Pfad) erscheint beim Überfahren, icon darf null sein. */
    public void addButton(int id, Icon icon, String text, String tooltip) {
        JButton button = new JButton(text, icon);
        button.setToolTipText(tooltip);
        buttons.add(button);
        ids.add(id);
    }

    /** Zeigt den Dialog; liefert die Nummer des gewählten Knopfs oder 0, wenn er geschlossen wurde. */
    public int show() {
        Integer chosen = MessageBox.onEdt(() -> {
            JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION, null,
                    buttons.toArray(), buttons.isEmpty() ? null : buttons.get(0));
            for (JButton button : buttons) {
                button.addActionListener(e -> pane.setValue(button));
            }
            JDialog dialog = pane.createDialog(WaitCursor.getMainFrame(), title);
            dialog.setVisible(true);
            dialog.dispose();
            int index = buttons.indexOf(pane.getValue());
            return index < 0 ? 0 : ids.get(index);
        });
        return chosen != null ? chosen : 0;
    }
}
