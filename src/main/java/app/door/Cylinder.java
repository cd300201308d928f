/*
 * Maps rows of the SV_ZYLINDER table to Cylinder objects and back. Each finder builds a SELECT
 * string and hands it to queryCylinders, which copies the columns of each row into a fresh
 * Cylinder. save writes the fields back through a RecordWriter and keeps the id it returns. Key
 * and group lookups join through link tables, and toString asks LockSystem for part of its label.
 */
package app.door;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import java.util.ArrayList;

/**
 * A cylinder of a lock system.
 */
public final class Cylinder {

	public int id;
	public int lockSystemId;
	public String name;
	public String additionalName;
	public String remarks;
	public String length;
	public String type;
	public String colour;
	public String schlossPlanPosition;
	public String numbering;
	public String supplier;
	public String articleNumber;


	/**
	 * Copies each mapped field into a RecordWriter for the current id before saving the record.
	 */
	public void save() {
		RecordWriter rec = new RecordWriter(id, "SV_ZYLINDER");
		rec.set("ID_SCHLIESSANLAGE", lockSystemId, true);
		rec.set("BEZEICHNUNG", name);
		rec.set("ZUSATZBEZEICHNUNG", additionalName);
		rec.set("BEMERKUNGEN", remarks);
		rec.set("LAENGE", length);
		rec.set("TYP", type);
		rec.set("FAERBUNG", colour);
		rec.set("SCHLIESSPLAN_POSITION", schlossPlanPosition);
		rec.set("SCHLIESSUNGSNR", numbering);
		rec.set("LIEFERANT", supplier);
		rec.set("ARTIKELNUMMER", articleNumber);
		// Keeps the id returned by the writer, so later saves go to the same record.
		this.id = rec.save();
	}


	/**
	 * Runs the SQL on the database object from Main.getCachedDatabase and builds one Cylinder per
	 * row returned by next2. An empty result gives an empty list, and the list keeps the order the
	 * database returns.
	 */
	private static ArrayList queryCylinders(String query) {
		QueryResult result = Main.getCachedDatabase();
		result.runStatement(query);

		ArrayList cylinders = new ArrayList();
		while (result.next2()) {
			Cylinder cylinder = new Cylinder();
			cylinder.id = result.getIntValue("ID");
			cylinder.lockSystemId = result.getIdValue("ID_SCHLIESSANLAGE");
			cylinder.name = result.getText("BEZEICHNUNG");
			cylinder.additionalName = result.getText("ZUSATZBEZEICHNUNG");
			cylinder.remarks = result.getText("BEMERKUNGEN");
			cylinder.type = result.getText("TYP");
			cylinder.length = result.getText("LAENGE");
			cylinder.colour = result.getText("FAERBUNG");
			cylinder.schlossPlanPosition = result.getText("SCHLIESSPLAN_POSITION");
			cylinder.numbering = result.getText("SCHLIESSUNGSNR");
			cylinder.supplier = result.getText("LIEFERANT");
			cylinder.articleNumber = result.getText("ARTIKELNUMMER");
			cylinders.add(cylinder);
		}
		return cylinders;
	}

	/**
	 * Returns the first match, or null when no row matches (get(0) on the empty list throws) or
	 * any other exception occurs.
	 */
	public static Cylinder findById(int id_) {
		String query = "SELECT * FROM SV_ZYLINDER WHERE ID=" + id_;
		try {
			return (Cylinder) queryCylinders(query).get(0);
		} catch (Exception e) {
			return null;
		}
	}

	public static ArrayList findAll() {
		return queryCylinders("SELECT * FROM SV_ZYLINDER");
	}

	public static ArrayList findByLockSystem(int lockSystemId) {
		return queryCylinders("SELECT * FROM SV_ZYLINDER WHERE ID_SCHLIESSANLAGE=" + lockSystemId);
	}

	/**
	 * Selects only cylinder columns through SV_V_SCHLUESSEL_ZYLINDER, so a cylinder with two link
	 * rows for the same key appears twice.
	 */
	public static ArrayList findByKey(int keyId) {
		return queryCylinders("SELECT t.* FROM SV_ZYLINDER t, SV_V_SCHLUESSEL_ZYLINDER s WHERE s.ID_ZYLINDER = t.ID"
				+ " AND s.ID_SCHLUESSEL = " + keyId);
	}

	public static ArrayList findByGroup(int groupId) {
		return queryCylinders("SELECT z.* FROM SV_ZYLINDER z, SV_V_ZYLINDER_SCHLIESSGRUPPE s"
				+ " WHERE s.ID_ZYLINDER = z.ID AND s.ID_SCHLIESSGRUPPE = " + groupId);
	}

	@Override
	public String toString() {
		// For name A, additional name B and lock system X the label is "A - B (X)". The bracket
		// part is added only for a positive lock system id whose record is found and has a
		// non-empty name. That record is fetched again on every call.
		String s = name;
		if (!additionalName.isEmpty()) {
			s += " - " + additionalName;
		}
		if (lockSystemId > 0) {
			LockSystem lockSystem = LockSystem.findById(lockSystemId);
			if (lockSystem != null && !lockSystem.name.isEmpty()) {
				s += " (" + lockSystem.name + ")";
			}
		}
		return s;
	}
}
