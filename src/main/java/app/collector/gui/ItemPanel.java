/*
 * Edits one CustomField as a name label plus a text field; panels are chained through setNext so
 * that Enter in one moves focus to the next. The typed text is copied into the field object only
 * when getField() is called.
 */
package app.collector.gui;

import app.model2.CollectionItem;
import app.model2.CustomField;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Eingabe eines frei definierten Felds ({@link CustomField}) eines Sammlungs-Objekts: Feldname und Wert. Enter
 * springt in das nächste Feld.
 */
public final class ItemPanel extends JPanel {

	private JLabel nameLabel = new JLabel();
	private JTextField valueField = new JTextField();
	private CustomField field;
	private ItemPanel next;
	private ItemPanel previous;

	public ItemPanel(CustomField field, CollectionItem item) {
		super(new BorderLayout(6, 0));
		nameLabel.setPreferredSize(new java.awt.Dimension(110, 20));
		add(nameLabel, BorderLayout.WEST);
		add(valueField, BorderLayout.CENTER);
		valueField.addActionListener(e -> {
			// The last panel in a chain has no next, so Enter there leaves focus where it is.
			if (next != null) next.valueField.requestFocusInWindow();
		});
		setField(field);
	}

	/** Das Feld mit dem eingegebenen Wert. */
	public final CustomField getField() {
		// getField() must be called to collect the input, because typing alone does not update
		// field.value.
		field.value = valueField.getText();
		return field;
	}

	public final void setField(CustomField field) {
		this.field = field;
		nameLabel.setText(field.name);
		valueField.setText(field.value);
	}

	public final void setNext(ItemPanel next) {
		this.next = next;
	}

	public final void setPrevious(ItemPanel previous) {
		this.previous = previous;
	}
}
