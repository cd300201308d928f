/*
 * Maps rows of SV_TUEREN to Door objects and saves them back through a RecordWriter. Every finder
 * passes its SQL to queryDoors, which reads each row into a Door and sorts the list by description
 * before returning it. Lock-system and key lookups join through SV_ZYLINDER or a key-door link
 * table. The building name used by toString is loaded on demand and cached per instance.
 */
package app.door;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;
import Tools.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A lockable door/room in a building.
 */
public final class Door {

	public int id;
	public int buildingId;
	public int cylinderId;
	public String description;
	public String remarks;
	public String roomNumber;
	public String roomName;
	public String floor;
	private String buildingName;

	public void save() {
		RecordWriter rec = new RecordWriter(id, "SV_TUEREN");
		rec.set("ID_GEBAEUDE", buildingId, true);
		rec.set("ID_ZYLINDER", cylinderId, true);
		rec.set("BEZEICHNUNG", description);
		rec.set("BEMERKUNGEN", remarks);
		rec.set("RAUM_NR", roomNumber);
		rec.set("RAUM_BEZEICHNUNG", roomName);
		rec.set("STOCKWERK", floor);
		// Keeps the id returned by the writer, so later saves go to the same record.
		this.id = rec.save();
	}


	private static ArrayList queryDoors(String query) {
		QueryResult result = Main.getCachedDatabase();
		result.runStatement(query);

		ArrayList doors = new ArrayList();
		while (result.next2()) {
			Door door = new Door();
			door.id = result.getIntValue("ID");
			door.buildingId = result.getIdValue("ID_GEBAEUDE");
			door.cylinderId = result.getIdValue("ID_ZYLINDER");
			door.description = result.getText("BEZEICHNUNG");
			door.remarks = result.getText("BEMERKUNGEN");
			door.roomNumber = result.getText("RAUM_NR");
			door.roomName = result.getText("RAUM_BEZEICHNUNG");
			door.floor = result.getText("STOCKWERK");
			doors.add(door);
		}
		// Sorting here means every finder returns doors ordered by description rather than in
		// database order.
		Collections.sort(doors, new DoorNameComparator());
		return doors;
	}

	/**
	 * Returns the single match, or null when no row matches and get(0) throws on the empty list.
	 */
	public static Door findById(int id_) {
		String query = "SELECT * FROM SV_TUEREN WHERE ID=" + id_;
		try {
			return (Door) queryDoors(query).get(0);
		} catch (Exception e) {
			return null;
		}
	}

	public static ArrayList findAll() {
		return queryDoors("SELECT * FROM SV_TUEREN");
	}

	public static ArrayList findByBuilding(int buildingId) {
		return queryDoors("SELECT * FROM SV_TUEREN WHERE ID_GEBAEUDE = " + buildingId);
	}

	/**
	 * Joins each door to its cylinder. Only doors in the building whose cylinder belongs to the
	 * lock system are returned, and doors with no matching cylinder row drop out.
	 */
	public static ArrayList findByBuildingAndLockSystem(int buildingID, int lockSystemID) {
		return queryDoors(
				"SELECT t.* FROM SV_TUEREN t, SV_ZYLINDER z WHERE t.ID_ZYLINDER=z.id AND t.ID_GEBAEUDE = " + buildingID
				+ " AND z.ID_SCHLIESSANLAGE = " + lockSystemID);
	}

	public static ArrayList findByCylinder(int cylinderId) {
		return queryDoors("SELECT * FROM SV_TUEREN WHERE ID_ZYLINDER = " + cylinderId);
	}

	public static ArrayList findByLockSystem(int lockSystemId) {
		return queryDoors("SELECT t.* FROM SV_TUEREN t, SV_ZYLINDER z WHERE t.ID_ZYLINDER = z.ID AND z.ID_SCHLIESSANLAGE = " + lockSystemId);
	}

	public static ArrayList findByKey(int keyId) {
		return queryDoors("SELECT t.* FROM SV_TUEREN t, SV_V_SCHLUESSEL_TUER s WHERE s.ID_TUER = t.ID"
				+ " AND s.ID_SCHLUESSEL = " + keyId);
	}

	/**
	 * Builds the SELECT with QueryBuilder, filtering the ID column against the given list.
	 */
	public static ArrayList findByIds(ArrayList ids) {
		QueryBuilder qb = new QueryBuilder("SV_TUEREN");
		qb.whereIn("ID", ids, false);
		return queryDoors(qb.build());
	}

	public String getBuildingName() {
		// Looks the building up only once. A missing building stores the fallback "unbekannt", so
		// later calls skip the query either way.
		if (buildingName == null) {
			Building building = Building.findById(buildingId);
			if (building != null) {
				buildingName = building.name;
			} else {
				buildingName = "unbekannt";
			}
		}
		return buildingName;
	}

	@Override
	public String toString() {
		// With description Main, room name Lab, number 101 and building West, the result is "Main
		// (Lab - 101, West)". With only number 101 it is "Main (101, West)". With neither, it is
		// "Main, West" without brackets.
		String s = description;
		if (!roomName.isEmpty() || !roomNumber.isEmpty()) {
			s += " (";
		}
		if (!roomName.isEmpty()) {
			s += roomName;
		}
		if (!roomNumber.isEmpty() && !roomName.isEmpty()) {
			s += " - ";
		}
		if (!roomNumber.isEmpty()) {
			s += roomNumber;
		}
		s += ", " + getBuildingName();
		if (!roomName.isEmpty() || !roomNumber.isEmpty()) {
			s += ")";
		}
		return s;
	}
}
