package app.objects;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import app.modules.DbRecord;
import app.planning.model.Job;

import java.util.ArrayList;
import java.util.Calendar;

/** Objekt (z.B. Haus oder Anlage, Tabelle R_HM_OBJEKTE), dem Belegpositionen, Mieter und Aufträge zugeordnet werden. */
public final class ObjectRecord extends DbRecord {

    /**
     * Every column read in list must be named here.
     */
    private static final String COLUMNS = "ID, NR, NAME, ID_KONTAKT, ID_ART, STRASSE, PLZ, ORT, BEMERKUNGEN, ID_EIGENTUEMER, ID_KONTAKT2";

    public String number = "";
    public String name = "";
    public String street = "";
    public String postalCode = "";
    public String city = "";
    public String remarks = "";
    /** Objekt-Art (Liste "ObjektArt" in R_COMBOS) */
    public int typeId;
    /** Kontakt (Ansprechpartner) des Objekts. */
    public int contactId;
    public int ownerId;
    public int furtherContactId;

    /** Lädt das Objekt mit der ID oder liefert null. */
    public static ObjectRecord findById(int id) {
        // A non-positive id returns null without querying the database.
        if (id <= 0) return null;
        ArrayList list = list("ID=" + id);
        return list.isEmpty() ? null : (ObjectRecord) list.get(0);
    }

    /** Die Objekte, denen Positionen des Belegs zugeordnet sind, nach Namen sortiert. */
    public static ArrayList listForDocument(int documentId) {
        // The IN subquery lists each object once, even when several positions of the document use
        // it.
        return list("ID IN (SELECT ID_OBJEKT FROM R_POSITIONEN WHERE ID_DOKUMENT=" + documentId + ")");
    }

    /** Die Objekte mit offenen Aufträgen am Tag, die keine andere Tour als <code>tourId</code> hat (ohne Tag: keine). */
    public static ArrayList withJobsOn(Calendar day, int tourId) {
        if (day == null) return new ArrayList();
        // The dueOn condition filters jobs, not objects. An object with several jobs that day
        // still appears once.
        return list("ID IN (SELECT ID_OBJEKT FROM R_HM_AUFTRAEGE WHERE " + Job.dueOn(day, tourId) + ")");
    }

    private static ArrayList list(String condition) {
        ArrayList list = new ArrayList();
        QueryResult r = Main.getCachedDatabase();
        r.runStatement("SELECT " + COLUMNS + " FROM R_HM_OBJEKTE WHERE " + condition + " ORDER BY NAME");
        while (r.next2()) {
            ObjectRecord o = new ObjectRecord();
            o.id = r.getIntValue("ID");
            o.number = r.getText("NR");
            o.name = r.getText("NAME");
            o.contactId = r.getIntValue("ID_KONTAKT");
            o.typeId = r.getIntValue("ID_ART");
            o.street = r.getText("STRASSE");
            o.postalCode = r.getText("PLZ");
            o.city = r.getText("ORT");
            o.remarks = r.getText("BEMERKUNGEN");
            o.ownerId = r.getIntValue("ID_EIGENTUEMER");
            o.furtherContactId = r.getIntValue("ID_KONTAKT2");
            list.add(o);
        }
        return list;
    }

    /** Speichert das Objekt (neu: mit neuer ID). */
    public void store() {
        RecordWriter w = new RecordWriter(id, "R_HM_OBJEKTE");
        w.set("NR", number);
        w.set("NAME", name);
        w.set("ID_KONTAKT", contactId, true);
        w.set("ID_ART", typeId, true);
        w.set("STRASSE", street);
        w.set("PLZ", postalCode);
        w.set("ORT", city);
        w.set("BEMERKUNGEN", remarks);
        w.set("ID_EIGENTUEMER", ownerId, true);
        w.set("ID_KONTAKT2", furtherContactId, true);
        // save returns the stored id, so a new object gets its id here. ObjectPlanner reselects
        // the row by this id after editing.
        id = w.save();
    }

    /** Alle Aufträge des Objekts, nach Termin. */
    public ArrayList getJobs() {
        return Job.list("ID_OBJEKT=" + id);
    }

    public String getName() {
        return name;
    }

    /** Objekt-Nr. und Bezeichnung */
    public String getDisplayName() {
        // A null or empty number gives just the name, without a leading space.
        return (number == null || number.isEmpty() ? "" : number + " ") + name;
    }

    @Override
    public String toString() {
        return name;
    }
}
