/*
 * Reads and writes SV_SCHLIESSANLAGEN rows as LockSystem objects with an ID and a BEZEICHNUNG.
 * findById and findAll share queryLockSystems, which maps each row to one object. save writes the
 * name and keeps the id that the writer returns.
 */
package app.door;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import java.util.ArrayList;

/**
 * A lock system (Schließanlage): the cylinders that its keys close.
 */
public final class LockSystem {

	public int id;
	public String name;

	public void save() {
		RecordWriter rec = new RecordWriter(id, "SV_SCHLIESSANLAGEN");
		rec.set("BEZEICHNUNG", name);
		// The id is replaced by the value that save returns.
		this.id = rec.save();
	}

	private static ArrayList queryLockSystems(String query) {
		QueryResult result = Main.getCachedDatabase();
		result.runStatement(query);

		ArrayList lockSystems = new ArrayList();
		while (result.next2()) {
			LockSystem lockSystem = new LockSystem();
			lockSystem.id = result.getIntValue("ID");
			lockSystem.name = result.getText("BEZEICHNUNG");
			lockSystems.add(lockSystem);
		}
		return lockSystems;
	}

	public static LockSystem findById(int id_) {
		ArrayList list = queryLockSystems("SELECT * FROM SV_SCHLIESSANLAGEN WHERE ID=" + id_);
		// Returns null when no row has this id.
		return list.isEmpty() ? null : (LockSystem) list.get(0);
	}

	public static ArrayList findAll() {
		// Sorted by name.
		return queryLockSystems("SELECT * FROM SV_SCHLIESSANLAGEN ORDER BY BEZEICHNUNG");
	}

	@Override
	public String toString() {
		// The name is used as the display text.
		return name;
	}
}
