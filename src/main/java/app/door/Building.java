/*
 * Reads and writes SV_GEBAEUDE rows as Building objects with an ID and a BEZEICHNUNG. findById and
 * findAll share queryBuildings, which maps each row. save writes the name and keeps the returned
 * id.
 */
package app.door;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import java.util.ArrayList;

/**
 * A building with lockable doors.
 */
public final class Building {

	public int id;
	public String name;

	public void save() {
		RecordWriter rec = new RecordWriter(id, "SV_GEBAEUDE");
		rec.set("BEZEICHNUNG", name);
		// The id is replaced by the value that save returns.
		this.id = rec.save();
	}

	private static ArrayList queryBuildings(String query) {
		QueryResult result = Main.getCachedDatabase();
		result.runStatement(query);

		ArrayList buildings = new ArrayList();
		while (result.next2()) {
			Building building = new Building();
			building.id = result.getIntValue("ID");
			building.name = result.getText("BEZEICHNUNG");
			buildings.add(building);
		}
		return buildings;
	}

	public static Building findById(int id_) {
		ArrayList list = queryBuildings("SELECT * FROM SV_GEBAEUDE WHERE ID=" + id_);
		// Returns null when no row has this id.
		return list.isEmpty() ? null : (Building) list.get(0);
	}

	public static ArrayList findAll() {
		// Sorted by name.
		return queryBuildings("SELECT * FROM SV_GEBAEUDE ORDER BY BEZEICHNUNG");
	}

	@Override
	public String toString() {
		// The name is used as the display text.
		return name;
	}
}
