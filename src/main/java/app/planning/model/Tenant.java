/*
 * Loads one tenant row of R_HM_MIETER into a plain data object. findById is the only reader and
 * fills each field from its column. toString joins first name and surname for display.
 */
package app.planning.model;

import Control.Main;
import Control.database.QueryResult;

import java.util.Calendar;

/** Mieter eines Objekts (Tabelle R_HM_MIETER); gespeichert wird er im Mieter-Reiter des Objekts. */
public final class Tenant {

    public int id;
    public int objectId;
    /** abweichender Eigentümer (Kontakt) */
    public int ownerId;
    public String name = "";
    public String firstName = "";
    public String phone = "";
    public String mobile = "";
    public String location = "";
    public String rent = "";
    public String rooms = "";
    public String area = "";
    public String unitNumber = "";
    public String remarks = "";
    public String formerTenant = "";
    public Calendar startDate;

    /** Lädt den Mieter oder liefert null. */
    public static Tenant findById(int id) {
        // Non-positive IDs return null without touching the database.
        if (id <= 0) return null;
        QueryResult db = Main.getCachedDatabase();
        db.runStatement("SELECT * FROM R_HM_MIETER WHERE ID=" + id);
        // A missing row also gives null, so callers must check the result before use.
        if (!db.next2()) return null;
        Tenant t = new Tenant();
        // The id comes from the argument rather than from the ID column; the WHERE clause makes
        // the two equal.
        t.id = id;
        t.objectId = db.getIntValue("ID_OBJEKT");
        t.ownerId = db.getIntValue("ID_EIGENTUEMER");
        t.name = db.getText("NAME");
        t.firstName = db.getText("VORNAME");
        t.phone = db.getText("TELEFON");
        t.mobile = db.getText("MOBIL");
        t.location = db.getText("LAGE");
        t.rent = db.getText("MIETE");
        t.rooms = db.getText("ZIMMER");
        t.area = db.getText("QM");
        t.unitNumber = db.getText("WE");
        t.remarks = db.getText("BEMERKUNGEN");
        t.formerTenant = db.getText("VORMIETER");
        t.startDate = db.getCalendarDate("MIETER_SEIT");
        return t;
    }

    @Override
    public String toString() {
        // trim drops the separating space when either part is empty, e.g. firstName "" and name
        // "Meier" give "Meier".
        return (firstName + " " + name).trim();
    }
}
