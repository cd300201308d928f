/*
 * Reads a CSV file into a table model, asks for the target collection, and shows a modal preview
 * in which each column gets a combo box to pick its target field. After the dialog closes,
 * `importCollection` reads `confirmed` and `choices` from the disposed dialog. It turns the
 * choices into a list of field ids in column order and passes them with the rows to
 * `CollectionImporter.importRows` as the task of a progress dialog. `readTable` guesses the
 * separator from the header line.
 */
package app.importer;

import Tools.dialogs.ProgressDialog;
import Tools.files.FileTools;
import app.actions.AppActions;
import app.modules.ComboBoxUtil;
import app.ui.WaitCursor;

import au.com.bytecode.opencsv.CSVReader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Import einer Tabelle (CSV, Trenner ';' oder ',', erste Zeile Spaltennamen, ISO-8859-1) in eine Sammlung: Datei und
 * Sammlung wählen, dann je Spalte das Zielfeld ({@link CollectionImporter#createFieldChoices}); Spalten, deren Name
 * einem Feld gleicht, sind ihm vorab zugeordnet.
 */
public final class TableImportDialog extends JDialog {

	/**
	 * The preview model; `choices` holds one combo box per model column, in column order, and
	 * `confirmed` is set only by the import button.
	 */
	private DefaultTableModel model;
	private JComboBox[] choices;
	private boolean confirmed;

	private TableImportDialog(DefaultTableModel model) {
		super(WaitCursor.getMainFrame(), "Tabelle importieren", true);
		this.model = model;

		// One row with as many cells as the table has columns, so combo box n sits above column n.
		JPanel mapping = new JPanel(new GridLayout(1, model.getColumnCount(), 4, 0));
		choices = new JComboBox[model.getColumnCount()];
		for (int col = 0; col < choices.length; col++) {
			// Each combo box gets its own model because a combo box model also holds the
			// selection; a shared model would force the same field on every column.
			DefaultComboBoxModel fields = CollectionImporter.createFieldChoices();
			choices[col] = new JComboBox(fields);
			// Header matching ignores case and surrounding blanks, so a header " Titel "
			// preselects a field shown as "titel"; the loop does not break, so with several
			// matches the last one wins.
			for (int i = 0; i < fields.getSize(); i++) {
				if (fields.getElementAt(i).toString().equalsIgnoreCase(model.getColumnName(col).trim())) {
					choices[col].setSelectedIndex(i);
				}
			}
			mapping.add(choices[col]);
		}

		JButton importButton = new JButton("Importieren");
		// `confirmed` is set before `dispose`; closing the window or pressing Abbrechen leaves it
		// false, and nothing is imported.
		importButton.addActionListener(e -> {
			confirmed = true;
			dispose();
		});
		JButton cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(importButton);
		buttons.add(cancelButton);

		JTable table = new JTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		getContentPane().add(mapping, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The dialog is 160 pixels wide per column and at least 500 wide, e.g. 5 columns give 800.
		setSize(Math.max(500, 160 * choices.length), 400);
		setLocationRelativeTo(getOwner());
	}


	/** Fragt nach Datei und Sammlung und importiert; true, wenn Objekte angelegt wurden. */
	public static boolean importCollection() {
		File file = FileTools.chooseOpenFileWithFilter("Tabelle importieren", false, "CollectorImport", "CSV-Dateien,csv,txt");
		if (file == null) return false;

		DefaultTableModel model = readTable(file);
		// The row count excludes the header, so a file with only a header line also ends here.
		if (model == null || model.getRowCount() == 0) {
			AppActions.showMessage((String) null, "Die Datei enthält keine Zeilen.");
			return false;
		}
		// The collection is chosen before the mapping dialog; declining it aborts without showing
		// the preview.
		if (!CollectionImporter.selectCollection()) return false;

		TableImportDialog dialog = new TableImportDialog(model);
		// The dialog is modal, so this call returns only after it is disposed.
		dialog.setVisible(true);
		if (!dialog.confirmed) return false;

		// Field ids are collected in column order, matching the cell order of each row passed to
		// `importRows`.
		ArrayList columnTypes = new ArrayList();
		for (JComboBox choice : dialog.choices) {
			columnTypes.add(Integer.valueOf(ComboBoxUtil.getSelectedId(choice)));
		}
		ProgressDialog progress = new ProgressDialog();
		progress.setMaximum(model.getRowCount());
		// A one-element array, because the lambda may only capture effectively final locals; the
		// task writes the imported count into it.
		int[] count = new int[1];
		progress.setTask(e -> count[0] = CollectionImporter.importRows(model, columnTypes, progress));
		progress.setVisible(true);

		AppActions.showMessage((String) null, count[0] + " Objekte importiert.");
		return count[0] > 0;
	}


	/* Liest die CSV-Datei: erste Zeile Spaltennamen. */
	private static DefaultTableModel readTable(File file) {
		try {
			// The whole file is read only to get its first line; an empty file yields null, which
			// selects ','.
			String first = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1).stream().findFirst().orElse(null);
			// The separator is ';' if the header line contains any ';', otherwise ','; e.g.
			// "Name;Preis" gives ';' and "Name,Preis" gives ','.
			char separator = first != null && first.indexOf(';') >= 0 ? ';' : ',';
			// The file is read a second time with the chosen separator and the same charset;
			// try-with-resources closes the reader.
			try (CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1), separator)) {
				List<String[]> rows = reader.readAll();
				if (rows.isEmpty()) return null;
				// The first record becomes the column names, and every later record becomes one
				// data row.
				DefaultTableModel model = new DefaultTableModel(rows.get(0), 0);
				for (String[] row : rows.subList(1, rows.size())) {
					model.addRow(row);
				}
				return model;
			}
		} catch (Exception e) {
			AppActions.showError(null, "Die Datei konnte nicht gelesen werden: " + e.getMessage());
			return null;
		}
	}
}
