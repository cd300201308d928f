/*
 * Persists per-user settings as rows of a settings table keyed by user id and name, with booleans
 * stored as the text "0" or "1". saveSetting first looks up the row id for that user and name,
 * then fills the shared record with that id, or -1 when nothing matched, and executes it.
 * loadSetting reads the stored text, and loadBoolean maps it back to a boolean.
 */
package app.settings.storage;

import Control.Main;
import Control.database.DbRecord;
import Control.database.QueryResult;

public final class SettingsStore {
	/**
	 * Shared by every call to saveSetting and refilled completely on each one, so no values carry
	 * over between saves.
	 */
	private static DbRecord settingsTable = new DbRecord();

	/**
	 * Speichert ein Konfigurations-Attribut eines Benutzers in der Datenbank.
	 * @param name	Name des Attributs
	 * @param value	Wert des Attributs
	 */
	public static void saveSetting(int user, String name, boolean value) {
		// Stays -1 when the lookup finds no row; otherwise the found id is handed to setTable.
		int id = -1;
		String s = "0";
		if(value) s = "1";
		
		String val = s;
		String sName = name;
		int sUser = user;
		
		final QueryResult db = Main.getDatabase();
		db.setSql("SELECT id FROM settings WHERE userid="+sUser+" AND name='"+quote(sName)+"'");
		db.executeSql();
		// Only the first matching row is used if several exist.
		if(db.next2()) {
			id = db.getIntValue("id");
		}	
		
		settingsTable.setTable("settings", id);
		settingsTable.setInt("userid", sUser);
		settingsTable.setString("name", sName);
		settingsTable.setString("val", val);
		
		settingsTable.prepare();
		db.executeCommand(settingsTable);
	}
	
	public static String loadSetting(int user, String name) {
		String sql = "SELECT val FROM settings WHERE userid="+user+" AND name='"+quote(name)+"'";		
		
		final QueryResult db = Main.getDatabase();		
		db.setSql(sql);
		db.executeSql();
		if(db.next2()) {
			return db.getText("val");
		}
		
		// An empty string means no row was found; loadBoolean then falls back to its default.
		return "";
	}
	
	public static boolean loadBoolean(int user, String name, boolean defaultValue) {
		String s = loadSetting(user, name);
		// Example: stored "1" gives true and "0" gives false, while "" or any other text such as
		// "true" gives defaultValue.
		if(s.equals("0")) {
			return false;
		}
		else if(s.equals("1")) {
			return true;
		}
		return defaultValue;
	}

	// Einfache Anführungszeichen für das SQL-Literal verdoppeln
	private static String quote(String value) {
		// Example: O'Neil becomes O''Neil, and null is passed through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
