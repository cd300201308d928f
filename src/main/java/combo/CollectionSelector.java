package combo;

import Control.Main;
import Control.database.QueryResult;

/**
 * Werte aus den Auswahllisten-Tabellen (z.B. TIER_COMBOS: ID, VAL), über ihre ID nachgeschlagen.
 */
public final class CollectionSelector {

    private CollectionSelector() {
    }

    /**
     * @param table Auswahllisten-Tabelle
     * @param id ID des Eintrags
     * @param allowNull true liefert null, false einen leeren Text, wenn es den Eintrag nicht gibt
     * @param column Spalte mit dem Anzeigewert
     */
    public static String lookup(String table, int id, boolean allowNull, String column) {
        if (id > 0) {
            QueryResult db = Main.getCachedDatabase();
            db.runStatement("SELECT " + column + " FROM " + table + " WHERE ID=" + id);
            if (db.next2() && db.getObject(1) != null) {
                return db.getObject(1).toString();
            }
        }
        return allowNull ? null : "";
    }
}
