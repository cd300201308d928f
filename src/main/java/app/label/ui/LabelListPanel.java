/*
 * Keeps an in-memory list of print labels without a composition and mirrors it into a string list
 * model, one row per label in the same order, so a selected row index is also the index into the
 * label list. Labels are added as new labels, from a contact, or edited through LabelEditDialog.
 * Nothing is stored until saveLabels writes each label that has text.
 */
package app.label.ui;

import Tools.dialogs.SelectionDialog;

import app.contacts.Contact;
import labels.model.PrintLabel;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/** Liste der Adress-Etiketten (Etiketten ohne Zusammenstellung): neu, aus Kontakten, bearbeiten, speichern. */
@SuppressWarnings("serial")
public final class LabelListPanel extends JPanel {

	/**
	 * Replaced as a whole by reload; getLabels returns this same list, so the settings panel
	 * prints what this panel holds.
	 */
	private ArrayList<PrintLabel> labels = new ArrayList<>();
	private final DefaultListModel<String> model = new DefaultListModel<>();
	/**
	 * Package-visible so the settings panel can attach a mouse listener to it.
	 */
	final JList<String> labelList = new JList<>(model);

	public LabelListPanel() {
		setLayout(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(button("Neues Etikett", e -> newLabel()));
		toolBar.add(button("Kontakt hinzufügen", e -> chooseContact()));
		toolBar.add(button("Bearbeiten", e -> editSelected()));
		toolBar.add(button("Speichern", e -> saveLabels()));
		add(toolBar, BorderLayout.NORTH);
		add(new JScrollPane(labelList), BorderLayout.CENTER);
	}

	private static JButton button(String text, java.awt.event.ActionListener l) {
		JButton b = new JButton(text);
		b.setFocusable(false);
		b.addActionListener(l);
		return b;
	}

	/** Lädt die gespeicherten Etiketten neu. */
	@SuppressWarnings("unchecked")
	public final void reload() {
		labels = PrintLabel.findByComposition(null);
		showLabels();
	}

	/** Fügt ein Etikett mit der Anschrift des Kontakts als Empfänger hinzu (gespeichert mit {@link #saveLabels()}). */
	public final void addContact(Contact c) {
		PrintLabel l = new PrintLabel();
		l.applyAutoSender();
		// The contact's address goes into field2, the receiver field that showLabels prefers for
		// the row text.
		l.field2 = c.getAddressText(0, 0);
		labels.add(l);
		showLabels();
	}

	/** Speichert alle nicht leeren Etiketten der Liste. */
	public final void saveLabels() {
		for (PrintLabel l : labels) {
			// Labels with no text are skipped and stay only in memory.
			if (!l.hasNoText()) l.save();
		}
	}

	final ArrayList<PrintLabel> getLabels() { return labels; }

	final PrintLabel getSelectedLabel() {
		int i = labelList.getSelectedIndex();
		// Relies on the model rows and labels being in the same order, which showLabels keeps by
		// rebuilding the model from labels.
		return i < 0 ? null : labels.get(i);
	}

	private void newLabel() {
		PrintLabel l = new PrintLabel();
		l.applyAutoSender();
		// The label is added only when the edit dialog returns true; otherwise the new label is
		// dropped.
		if (LabelEditDialog.edit(l)) {
			labels.add(l);
			showLabels();
		}
	}

	private void chooseContact() {
		Contact c = (Contact) new SelectionDialog("Kontakt wählen", Contact.listAll()).select();
		if (c != null) addContact(c);
	}

	private void editSelected() {
		PrintLabel l = getSelectedLabel();
		if (l != null && LabelEditDialog.edit(l)) showLabels();
	}

	/** Zeigt je Etikett Anzahl und erste Zeile des Empfängers (sonst des Absenders). */
	private void showLabels() {
		// The selected index is remembered before clear and set again, so editing keeps the same
		// row highlighted; labels are only appended, so the index still points to the same label.
		int selected = labelList.getSelectedIndex();
		model.clear();
		for (PrintLabel l : labels) {
			// Example: blank field2, field1 "Firma X\nStr. 1" and count 2 give the row "2x
			// Firma X".
			String text = l.field2 == null || l.field2.isBlank() ? l.field1 : l.field2;
			model.addElement(l.count + "x     " + (text == null ? "" : text.split("\n")[0]));
		}
		labelList.setSelectedIndex(selected);
	}
}
