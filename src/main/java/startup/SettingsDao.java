/*
 * Reads and writes key/value settings in a table named by the caller, using the columns feld, wert
 * and beschreibung. writeSetting first calls readSetting to see whether the key exists. It then
 * deletes the row when the value is null, updates it otherwise, or inserts a new row through the
 * shared DbRecord.
 */
package startup;

import Control.database.DbRecord;
import Control.database.QueryResult;

public final class SettingsDao {

	private static DbRecord settingsRow = new DbRecord();

	/**
	 * Returns wert from the first matching row, or null when no row matches.
	 */
	public static String readSetting(final QueryResult query, final String table, final String parameter, final boolean always) {
		String value = null;

		query.setSql("SELECT wert FROM " + table + " WHERE feld='" + parameter + "'");
		query.executeSql();
		if (query.next2()) {
			value = query.getText("wert");
		}
		return value;
	}

	public static void writeSetting(final QueryResult q, final String table, final String parameter, final String value, final String description) {
		Boolean exists = (readSetting(q, table, parameter, true) != null);

		if (exists) {
			if (value == null) {
				q.runStatement("DELETE FROM "+table+" WHERE FELD='"+parameter+"'");
			}
			else {
				final String safeDescription = description == null ? null : QueryResult.escape(description);
				q.runStatement("UPDATE " + table + " SET wert = '" + QueryResult.escape(value) + "', beschreibung = '" + safeDescription + "' WHERE feld='" + parameter + "'");
			}
		} else {
			// The one static record is set up again for this table on every insert. A missing key
			// with a null value is still inserted.
			settingsRow.setTable(table, 0);
			settingsRow.setString("feld", parameter);
			settingsRow.setString("wert", value);
			settingsRow.setString("beschreibung", description);
			settingsRow.prepare();
			q.executeCommand(settingsRow);
		}
	}
}
