/*
 * Loads a report whose SQL sits in a resource named after the report, runs it on the cached
 * database, and shows its columns and rows in a table. showWindow builds a non-modal dialog around
 * the model that load returns, so a missing or unreadable resource gives an empty table.
 */
package Tools.gui.report;

import Control.Main;
import Control.database.QueryResult;

import app.ui.WaitCursor;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Zeigt einen Bericht als Tabelle: die Abfrage steht in der Ressource /reports/&lt;Bericht&gt;.sql,
 * ihr Parameter ? ist die übergebene ID.
 */
public final class ReportViewer {

	/** Liest die Zeilen des Berichts (Spaltennamen und Werte) für die ID. */
	public static DefaultTableModel load(String report, int id) {
		DefaultTableModel model = new DefaultTableModel();
		String sql;
		try (InputStream in = ReportViewer.class.getResourceAsStream("/reports/" + report + ".sql")) {
			if (in == null) return model;
			// Every ? in the text becomes the decimal ID, so for id 42 "WHERE ID = ?" runs as
			// "WHERE ID = 42".
			sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().replace("?", String.valueOf(id));
		} catch (Exception ex) {
			return model;
		}
		QueryResult db = Main.getCachedDatabase();
		db.runStatement(sql);
		// Column indexes start at 1, so both loops run from 1 up to the column count.
		for (int i = 1; i <= db.getColumnCount(); i++) model.addColumn(db.getColumnName(i));
		while (db.next2()) {
			Vector<Object> row = new Vector<>();
			for (int i = 1; i <= db.getColumnCount(); i++) row.add(db.getObject(i));
			model.addRow(row);
		}
		return model;
	}

	public static JDialog showWindow(String title, int id, String report, int width, int height) {
		JDialog dialog = new JDialog(WaitCursor.getMainFrame(), title, false);
		JTable table = new JTable(load(report, id));
		// Removing the default editor for Object makes every cell read-only.
		table.setDefaultEditor(Object.class, null);
		dialog.getContentPane().add(new JScrollPane(table));
		dialog.setSize(width, height);
		dialog.setLocationRelativeTo(WaitCursor.getMainFrame());
		dialog.setVisible(true);
		return dialog;
	}
}
