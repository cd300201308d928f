/*
 * Records health events of an animal, such as vet visits, vaccinations and treatments, in
 * TIER_KRANKHEITEN with a type code, date, vet and cost. Reads go through the application's cached
 * QueryResult and writes through a RecordWriter. typeName is the single table of type labels, and
 * typeOptions builds its combo-box entries from it.
 */
package app.livestock;

import Control.Main;
import Control.database.RecordWriter;
import Control.database.QueryResult;
import app.modules.ComboBoxUtil;

import java.util.ArrayList;
import java.util.Calendar;

public final class Illness {
	public int id;
	public int animalId;
	public int type;
	public Calendar date;
	public String remarks;
	public String vet;
	public float cost;

	public Illness() {
		this.remarks = new String();
		this.vet = new String();
	}

	/**
	 * Asks typeName for codes from 1 upward until it returns null, so a new label there adds an
	 * option. With the current labels the list holds codes 1 to 8, led by a code-0 entry only when
	 * blankText is not null.
	 */
	public static ArrayList typeOptions(String blankText) {
		ArrayList types = new ArrayList();
		if (blankText != null) types.add(new ComboBoxUtil(0, blankText));
		int type = 1;
		while (typeName(type) != null) {
			types.add(new ComboBoxUtil(type, typeName(type)));
			// The post-increment check stops right after code 10 is added, so at most ten codes
			// are listed even if typeName gains more.
			if (type++ >= 10) break;
		}
		return types;
	}

	/**
	 * Any code outside 1 to 8, including 0, gives null, which ends the loop in typeOptions.
	 */
	public static String typeName(int type) {
		if (type == 1) return "Arztbesuch";
		if (type == 2) return "Krankheitsverlauf";
		if (type == 3) return "Impfung";
		if (type == 4) return "Medikation";
		if (type == 5) return "Operation";
		if (type == 6) return "Sonstiges";
		if (type == 7) return "Wurmkur";
		if (type == 8) return "Flohbehandlung";
		return null;
	}

	/**
	 * Adds up KOSTEN over all records of the animal; 0.0 comes back only when next2 finds no row.
	 */
	public static double sumCost(int animalId) {
		QueryResult dbq = Main.getCachedDatabase();
		dbq.setSql("SELECT SUM(kosten) AS summe FROM TIER_KRANKHEITEN WHERE id_tier=" + animalId);
		dbq.executeSql();
		if (dbq.next2()) return dbq.getDoubleValue("summe");
		return 0.0;
	}

	public final void save() {
		RecordWriter dbr = new RecordWriter(this.id, "TIER_KRANKHEITEN");
		dbr.set("ID_TIER", this.animalId);
		dbr.set("TYP", this.type);
		dbr.set("DATUM", this.date);
		dbr.set("BEMERKUNGEN", this.remarks);
		dbr.set("ARZT", this.vet);
		dbr.set("KOSTEN", this.cost);
		// The id returned by the writer replaces the current one, so later saves pass that id.
		this.id = dbr.save();
	}

	private static ArrayList queryIllnesses(String sql) {
		if (sql == null) return null;
		QueryResult dbq = Main.getCachedDatabase();
		dbq.setSql(sql);
		dbq.executeSql();

		ArrayList illnesses = new ArrayList();
		while (dbq.next2()) {
			Illness illness = new Illness();
			// The date is read as a timestamp, so any time of day stored in DATUM is kept.
			illness.date = dbq.getCalendarTimestamp("DATUM");
			illness.remarks = dbq.getText("BEMERKUNGEN");
			illness.vet = dbq.getText("ARZT");
			illness.type = dbq.getIntValue("typ");
			illness.cost = dbq.getFloatValue("kosten");
			illness.id = dbq.getIntValue("id");
			illness.animalId = dbq.getIntValue("ID_TIER");
			illnesses.add(illness);
		}
		return illnesses;
	}

	public static Illness findById(int illnessId) {
		return firstOf(queryIllnesses("SELECT * FROM TIER_KRANKHEITEN WHERE id=" + illnessId));
	}

	public static ArrayList findByAnimal(int animalId) {
		return queryIllnesses("SELECT * FROM TIER_KRANKHEITEN WHERE ID_TIER = " + animalId
		 + " ORDER BY DATUM ASC");
	}

	/**
	 * Any exception from get(0), on a null or on an empty list, is caught and turned into null.
	 */
	private static Illness firstOf(ArrayList list) {
		try {
			return (Illness) list.get(0);
		} catch (Exception e) {
			return null;
		}
	}
}
