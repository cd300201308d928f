/*
 * Runs two aggregate queries on TIER_FLUEGE for one animal id through the cached database: the
 * number of flight rows and the sum of their KM. Each method returns 0 when next2() finds no
 * result row.
 */
package app.animal;

import Control.Main;
import Control.database.QueryResult;

/** Flugsport der Brieftauben: gemeldete Flüge eines Tiers (Tabelle TIER_FLUEGE) und ihre Kilometer. */
final class ConsoleListener {

	static int countFlights(int animalId) {
		QueryResult db = Main.getCachedDatabase();
		db.runStatement("SELECT COUNT(*) AS ANZAHL FROM TIER_FLUEGE WHERE ID_TIER=" + animalId);
		return db.next2() ? db.getIntValue("ANZAHL") : 0;
	}

	static double totalFlightKm(int animalId) {
		QueryResult db = Main.getCachedDatabase();
		db.runStatement("SELECT SUM(KM) AS KM FROM TIER_FLUEGE WHERE ID_TIER=" + animalId);
		return db.next2() ? db.getDoubleValue("KM") : 0;
	}
}
