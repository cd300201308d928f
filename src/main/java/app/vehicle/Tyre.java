/*
 * Loads tyre records from the R_KFZ_REIFEN table into Tyre objects with public fields. Both
 * finders build an SQL string and pass it to queryList, which runs it on Main's cached database
 * and copies each row into a new Tyre. findById keeps only the first element, while findByContact
 * returns the whole list.
 */
package app.vehicle;

import Control.Main;
import Control.database.QueryResult;

import java.util.ArrayList;
import java.util.Calendar;

public final class Tyre {
    public int      tyreId;
    public int      contactId;
    public int      vehicleId;
    public String   description;
    public int      quantity;
    public String   size;
    public Calendar storedDate;
    public Calendar paidUntil;
    public String   storage;
    public String   tyreRemarks;

    // list query
    private static ArrayList queryList(String query) {
        QueryResult db = Main.getCachedDatabase();
        Tyre entry;
        db.runStatement(query);
        ArrayList list = new ArrayList();
        // Each row reached by next2 becomes one Tyre. A query with no rows gives an empty list,
        // not null.
        while (db.next2()) {
            entry = new Tyre();
            entry.tyreId = db.getIntValue("ID");
            entry.contactId = db.getIntValue("ID_KONTAKT");
            entry.vehicleId = db.getIntValue("ID_KFZ");
            entry.description = db.getText("BEZEICHNUNG");
            entry.quantity = db.getIntValue("ANZAHL");
            entry.size = db.getText("GROESSE");
            entry.storedDate = db.getCalendarDate("EINGELAGERT");
            entry.paidUntil = db.getCalendarDate("BEZAHLT_BIS");
            entry.storage = db.getText("LAGERUNG");
            entry.tyreRemarks = db.getText("BEMERKUNGEN");
            list.add(entry);
        }
        return list;
    }

    /** loads a tyre record by primary key */
    public static Tyre findById(int tyreId) {
        Tyre entry = null;
        String query = "SELECT * FROM R_KFZ_REIFEN WHERE ID=" + tyreId;
        try {
            ArrayList list = queryList(query);
            // On an empty list get(0) throws IndexOutOfBoundsException, which the empty catch
            // swallows, so entry stays null.
            entry = (Tyre) list.get(0);
        } catch (Exception e) { }
        return entry; // null on error or if none found
    }

    /** loads all tyre records by contact */
    public static ArrayList findByContact(int contactId) {
        // There is no try block here, so failures in queryList reach the caller. No matching rows
        // give an empty list.
        String query = "SELECT * FROM R_KFZ_REIFEN WHERE ID_KONTAKT=" + contactId;
        return queryList(query);
    }
}
