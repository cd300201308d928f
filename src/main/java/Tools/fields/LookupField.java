/*
 * A text field with a button that lets the user pick a value already used in a configured table
 * column. The button stays disabled until setSource names a table, and setEnabled ties it to both
 * the panel's enabled state and that source. A chosen value replaces the text, and getValue
 * returns the text trimmed.
 */
package Tools.fields;

import Tools.ValueChooser;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Textfeld mit Knopf zur Auswahl eines schon verwendeten Werts derselben Spalte ({@link ValueChooser}).
 */
public class LookupField extends JPanel {

    private final JTextField textField = new JTextField();
    private final JButton chooseButton = new JButton("...");
    private String table;
    private String column;
    private String label;

    public LookupField() {
        super(new BorderLayout(2, 0));
        chooseButton.setMargin(new Insets(0, 4, 0, 4));
        chooseButton.setFocusable(false);
        // Stays off until setSource supplies the table and column that choose() queries.
        chooseButton.setEnabled(false);
        chooseButton.addActionListener(e -> choose());
        add(textField, BorderLayout.CENTER);
        add(chooseButton, BorderLayout.EAST);
    }

    /** Spalte, deren Werte zur Auswahl stehen; label benennt den Wert im Auswahldialog. */
    public void setSource(String table, String column, String label) {
        this.table = table;
        this.column = column;
        this.label = label;
        chooseButton.setToolTipText(label + " wählen");
        // Follows the panel's current enabled state, so a disabled panel keeps the button off.
        chooseButton.setEnabled(isEnabled());
    }

    private void choose() {
        // Values come sorted ascending by the column itself; a null result leaves the current text
        // unchanged.
        String value = ValueChooser.choose(1000, table, column, column + " ASC", label + " wählen...");
        if (value != null) {
            textField.setText(value);
        }
    }

    public String getValue() {
        return textField.getText().trim();
    }

    public void setValue(String value) {
        textField.setText(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        chooseButton.setEnabled(enabled && table != null);
    }
}
