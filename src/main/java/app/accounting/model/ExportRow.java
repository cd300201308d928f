/*
 * Reads dated amount rows from a Swing table model, using the column indexes in an ImportFormat,
 * and returns them sorted by date. Each table row is checked in turn: it must have a parseable
 * date, a year from 2000 to 2050, a date within the optional bounds, and a nonzero amount; rows
 * that fail any check are skipped. Cell text is normalised by cellText before parsing.
 */
package app.accounting.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import javax.swing.table.DefaultTableModel;

import Tools.dates.DateShifter;
import Tools.files.NumberFormatter;
import app.actions.AppActions;
import system.tools.TString;

/**
 * A dated amount row read from a table
 *
 */
public final class ExportRow {

	public Calendar date;
	public String name;
	public String description;
	public BigDecimal amount;
	public BigDecimal tax;

	// builds a list of rows from a (maybe unsorted) table, sorted by date
	// date range bounds can be null
	// returns null if format or model is missing
	public static ArrayList collectRows(ImportFormat format, DefaultTableModel model, Calendar fromDate, Calendar toDate) {
		
		if (format == null || model == null) {
			return null;
		}
		
		ExportRow row;
		int year;
		ArrayList rows = new ArrayList();
		
		for (int n = 0; n < model.getRowCount(); n++) {
			row = new ExportRow();
			row.date = AppActions.parseDateTime(cellText(model, n, format.dateColumn));
			if (row.date == null) {
				continue;
			}
			year = row.date.get(Calendar.YEAR);
			if (year < 2000 || year > 2050) {
				continue;	// unsinnige Daten ignorieren (nur 2000-2050 werden akzeptiert)
			}
			if (fromDate != null) {
				// clearTime works on the passed calendars, so the comparison is by day, and the
				// caller's fromDate and toDate lose their time of day.
				DateShifter.clearTime(fromDate);
				DateShifter.clearTime(row.date);
				if (row.date.before(fromDate)) {
					continue;
				}
			}
			if (toDate != null) {
				DateShifter.clearTime(toDate);
				DateShifter.clearTime(row.date);
				if (row.date.after(toDate)) {
					continue;
				}
			}

			// Pluszeichen werden vor dem Einlesen entfernt
			row.amount = NumberFormatter.parseDecimal(cellText(model, n, format.amountColumn).replaceAll("[+]", ""), 2, false);
			if (row.amount.signum() == 0) {
				continue;	// 0,00-Beträge werden ignoriert
			}
			row.name = cellText(model, n, format.nameColumn);
			row.description = cellText(model, n, format.purposeColumn);
			// The tax field is filled from the format's balance column.
			row.tax = NumberFormatter.parseDecimal(cellText(model, n, format.balanceColumn), 2, true);
			rows.add(row);
        }
		// Collections.sort is stable, so rows with the same date keep their table order.
		Collections.sort(rows, new DateComparator());
		return rows;
	}
	
	/**
	 * Returns null for a negative column index. Otherwise it replaces "<BR>" with a space,
	 * collapses repeated spaces and trims; any exception, such as an index out of range, gives an
	 * empty string.
	 */
	private static String cellText(DefaultTableModel model, int row, int col) {
		String s;
		if (col < 0) {
			return null;
		}
		try {
			s = String.valueOf(model.getValueAt(row, col));
			s = s.replace("<BR>", " ");
			s = TString.removeMultipleSpaces(s);
			s = s.trim();
		} catch (Exception e) {
			s = new String();
		}
		return s;
	}

	public final String toString() {
		StringBuilder txt = new StringBuilder();
		txt.append(AppActions.formatDate(date));
		txt.append(": ");
		txt.append(NumberFormatter.formatFixed((Object) amount, 2));
		txt.append(": ");
		txt.append(name);
		txt.append(": ");
		txt.append(description);
		return txt.toString();
	}
}
