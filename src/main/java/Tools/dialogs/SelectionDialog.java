/*
 * Shows a modal list chooser over the main frame: select() copies the items into a list model,
 * narrows it whenever the search field changes and returns the accepted entry once the dialog
 * closes. The static select variant switches to required mode, which shows a message, drops the
 * cancel button, keeps the first entry preselected and treats closing the window as a choice.
 * Accepting happens through OK (the default button), Enter in the search field or a double click;
 * all three run the same check, so nothing is accepted while no row is selected.
 */
package Tools.dialogs;

import app.ui.WaitCursor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modaler Dialog zur Auswahl eines Eintrags aus einer Liste (mit Suchfeld; Doppelklick oder OK wählt aus).
 */
public class SelectionDialog {

    private final String title;
    /**
     * Displayed and filtered through String.valueOf, so a null entry appears and matches as
     * "null".
     */
    private final List items;
    private String message;
    private boolean required;

    /** @param items Einträge; angezeigt wird ihr toString() */
    public SelectionDialog(String title, List items) {
        this.title = title;
        this.items = items;
    }

    /**
     * Fragt nach einem Ersatz-Eintrag: zeigt Meldung und Frage über der Liste; der Dialog hat keinen Abbrechen-Knopf,
     * der erste Eintrag ist vorgewählt.
     */
    public static Object select(List items, String message, String question) {
        // The question serves both as window title and as the second line of the message.
        SelectionDialog dialog = new SelectionDialog(question, items);
        dialog.message = message + "\n" + question;
        dialog.required = true;
        return dialog.select();
    }

    /** Zeigt den Dialog; liefert den gewählten Eintrag oder null bei Abbruch. */
    public Object select() {
        // Null or empty input returns null at once, without showing any dialog.
        if (items == null || items.isEmpty()) {
            return null;
        }
        JDialog dialog = new JDialog(WaitCursor.getMainFrame(), title, true);
        DefaultListModel<Object> model = new DefaultListModel<>();
        JList<Object> list = new JList<>(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JTextField filter = new JTextField();
        // Case-insensitive substring match on the trimmed text, e.g. "ber" keeps "Berlin" and
        // "Oberhausen"; the first remaining row is then selected, so Enter in the field accepts
        // it.
        Runnable applyFilter = () -> {
            String text = filter.getText().trim().toLowerCase();
            model.clear();
            for (Object item : items) {
                if (text.isEmpty() || String.valueOf(item).toLowerCase().contains(text)) {
                    model.addElement(item);
                }
            }
            if (!model.isEmpty()) {
                list.setSelectedIndex(0);
            }
        };
        applyFilter.run();
        // Outside required mode the initial preselection is removed, so OK does nothing until the
        // user picks a row; later typing in the filter selects the first match again.
        if (!required) {
            list.clearSelection();
        }
        filter.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { applyFilter.run(); }
            public void removeUpdate(DocumentEvent e) { applyFilter.run(); }
            public void changedUpdate(DocumentEvent e) { applyFilter.run(); }
        });

        // Array holder because the lambdas below may only capture effectively final locals.
        Object[] chosen = { null };
        Runnable accept = () -> {
            if (list.getSelectedValue() != null) {
                chosen[0] = list.getSelectedValue();
                dialog.dispose();
            }
        };
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    accept.run();
                }
            }
        });
        filter.addActionListener(e -> accept.run());

        JPanel north = new JPanel(new BorderLayout(0, 6));
        if (message != null) {
            // & is escaped before <, so the &lt; produced here is not escaped a second time; line
            // breaks become <br>.
            north.add(new JLabel("<html>" + message.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>")
                    + "</html>"), BorderLayout.NORTH);
        }
        north.add(filter, BorderLayout.SOUTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> accept.run());
        buttons.add(ok);
        if (!required) {
            JButton cancel = new JButton("Abbrechen");
            cancel.addActionListener(e -> dialog.dispose());
            buttons.add(cancel);
        }
        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        content.add(north, BorderLayout.NORTH);
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.setSize(380, 420);
        dialog.setLocationRelativeTo(dialog.getOwner());
        // Blocks here because the dialog is modal, until accept or cancel disposes it or the
        // window is closed.
        dialog.setVisible(true);
        // Can still be null when the filter leaves no rows.
        if (required && chosen[0] == null) {
            chosen[0] = list.getSelectedValue(); // ohne Abbrechen gilt auch Schließen als Auswahl
        }
        return chosen[0];
    }

}
