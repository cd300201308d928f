/*
 * Lets the user reorder entries in a modal dialog: the entries are copied into a list model, the
 * two move buttons swap the selected entry with its neighbour, and OK copies the model into a
 * fresh Vector. The passed Vector itself is only read; cancelling or closing the window returns
 * null.
 */
package Tools.dialogs;

import app.ui.WaitCursor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modaler Dialog zum Ändern der Reihenfolge einer Liste (Einträge mit "Nach oben"/"Nach unten" verschieben).
 */
public final class TextListDialog {

    private final String title;
    private final Vector items;
    private final String hint;

    /** @param hint Hinweis unter der Liste oder null */
    public TextListDialog(String title, Vector items, String hint) {
        this.title = title;
        this.items = items;
        this.hint = hint;
    }

    /** Zeigt den Dialog; liefert die Einträge in der neuen Reihenfolge oder null bei Abbruch. */
    public Vector showDialog() {
        JDialog dialog = new JDialog(WaitCursor.getMainFrame(), title, true);
        DefaultListModel<Object> model = new DefaultListModel<>();
        for (Object item : items) {
            model.addElement(item);
        }
        JList<Object> list = new JList<>(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel moves = new JPanel(new GridLayout(0, 1, 0, 4));
        // One button per direction: -1 moves up, 1 moves down.
        for (int step : new int[] { -1, 1 }) {
            JButton move = new JButton(step < 0 ? "Nach oben" : "Nach unten");
            move.addActionListener(e -> {
                int from = list.getSelectedIndex();
                int to = from + step;
                // This check covers both no selection and the list edges, e.g. moving the first
                // entry up gives to = -1 and moving the last of three down gives to = 3; both are
                // ignored.
                if (from >= 0 && to >= 0 && to < model.size()) {
                    model.add(to, model.remove(from));
                    // Keeps the moved entry selected so repeated clicks keep moving the same
                    // entry.
                    list.setSelectedIndex(to);
                }
            });
            moves.add(move);
        }
        JPanel east = new JPanel(new BorderLayout());
        east.add(moves, BorderLayout.NORTH);

        // Stays null unless OK runs, which is how both cancel and window closing yield null.
        Vector[] result = { null };
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            result[0] = new Vector<>();
            for (int i = 0; i < model.size(); i++) {
                result[0].add(model.get(i));
            }
            dialog.dispose();
        });
        JButton cancel = new JButton("Abbrechen");
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(east, BorderLayout.EAST);
        if (hint != null) {
            // The html wrapper lets the label render markup in the hint, such as <br> line breaks.
            content.add(new JLabel("<html>" + hint + "</html>"), BorderLayout.SOUTH);
        }
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(420, 360);
        dialog.setLocationRelativeTo(dialog.getOwner());
        // Modal call: returns only after OK or Abbrechen disposed the dialog or the window was
        // closed.
        dialog.setVisible(true);
        return result[0];
    }
}
