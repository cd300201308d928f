/*
 * Maps one row of the ETIKETTEN table to fields and back. The static methods read that table by id
 * or by composition name, or delete rows by composition. save inserts or updates through a
 * RecordWriter keyed by rowId, which this class sets only when a row is read or after save. A type
 * of 0 selects the sender and recipient captions.
 */
package labels.model;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;
import Control.database.Settings;

import app.actions.AppActions;

import java.util.ArrayList;

import system.tools.TDatabase;

public final class PrintLabel {
	private int rowId;
	
	public int type;
	public String composition;
	public String field1;
	public String field2;
	public int count = 1;
	
	public final void applyAutoSender() {
		// The user setting defaults to true, so field1 is replaced by the sender text unless the
		// user has turned the option off.
		if (Settings.getUserBoolean("CB_EtikettAutoAbsender", true))
			this.field1 = AppActions.getSenderText();
	}
	
	public final boolean hasNoText() {
		return ((this.field1 == null) || (this.field1.isEmpty())) &&
				((this.field2 == null) || (this.field2.isEmpty()));
	}
	
	public final void save() {
		RecordWriter writer = new RecordWriter(this.rowId, "ETIKETTEN");
		writer.set("TYP", Integer.valueOf(this.type));
		writer.set("FELD1", this.field1);
		writer.set("FELD2", this.field2);
		// An empty composition is stored as null, so a later findByComposition(null), which uses
		// IS NULL, finds it.
		if ((this.composition != null) && (this.composition.isEmpty())) this.composition = null;
		writer.set("ZUSAMMENSTELLUNG", this.composition);
		writer.set("ANZAHL", Integer.valueOf(this.count));
		this.rowId = writer.save();
	}
	
	public static PrintLabel loadById(int rowId) {
		try {
			String statement = "SELECT * FROM ETIKETTEN WHERE ID=" + rowId;
			// An empty result makes get(0) throw, and the catch turns that, like any other
			// failure, into a null return.
			return (PrintLabel)query(statement).get(0);
		} catch (Exception localException) {}
		return null;
	}
	
	public static ArrayList findByComposition(String name) {
		String statement = "SELECT * FROM ETIKETTEN WHERE ZUSAMMENSTELLUNG";
		if (name == null) statement = statement + " IS NULL";
		else statement = statement + "='" + TDatabase.escape(name) + "'";
		return query(statement);
	}
	
	private static ArrayList query(String statement) {
		QueryResult database = Main.getCachedDatabase();
		database.runStatement(statement);
		ArrayList elements = new ArrayList();
		while (database.next2()) {
			PrintLabel element = new PrintLabel();
			element.rowId = database.getIntValue("ID");
			element.type = database.getIntValue("TYP");
			element.composition = database.getText("ZUSAMMENSTELLUNG");
			element.field1 = database.getText("FELD1");
			element.field2 = database.getText("FELD2");
			element.count = database.getIntValue("ANZAHL");
			elements.add(element);
		}
		return elements;
	}
	
	public static void deleteByComposition(String name) {
		QueryResult database = Main.getCachedDatabase();
		// A null name deletes rows whose composition is either NULL or empty.
		if (name == null)
			database.runStatement("DELETE FROM ETIKETTEN WHERE ZUSAMMENSTELLUNG IS NULL OR ZUSAMMENSTELLUNG=''");
		else database
				.runStatement("DELETE FROM ETIKETTEN WHERE ZUSAMMENSTELLUNG='" + TDatabase.escape(name) + "'");
	}
	
	public final String getLabel1() {
		if (this.type == 0)
			return "Absender";
		return "Feld1";
	}
	
	public final String getLabel2() {
		if (this.type == 0)
			return "Empfänger";
		return "Feld2";
	}
	
	public final String toString() {
		return "Etikett: " + "Typ" + this.type + " " + "Feld1" + ": " + this.field1 + " " + "Feld2" +
				": " + this.field2;
	}
}
