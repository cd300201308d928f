/*
 * Maps rows of table R_HM_AUFTRAEGE to Job objects and writes them back. list runs a query for a
 * raw SQL condition and builds one Job per row, and findById and forObject are built on it. dueOn
 * only produces an SQL condition, which forObject and ObjectRecord.withJobsOn embed in their own
 * queries. save writes the fields through a RecordWriter and stores the id it returns, so a job
 * saved once is updated on its next save.
 */
package app.planning.model;

import Control.Main;
import Control.database.DbRecord;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import app.actions.AppActions;
import app.objects.ObjectRecord;

import java.util.ArrayList;
import java.util.Calendar;

/** Auftrag (Arbeit) an einem Objekt zu einem Termin (Tabelle R_HM_AUFTRAEGE), der in eine Tour geplant wird. */
public final class Job {

    /** Status: erledigt */
    public static final int DONE = 0;
    /** Status: offen */
    public static final int OPEN = 1;

    public int id;
    public int objectId;
    public int tenantId;
    public int tourId;
    public Calendar date;
    /** Dauer in Minuten */
    public int duration;
    public String text = "";
    public int state = OPEN;

    /** SQL-Bedingung: offene Aufträge am Tag (in keiner anderen Tour als <code>tourId</code>). */
    public static String dueOn(Calendar day, int tourId) {
        // Works on a clone so the caller's Calendar keeps its time; from becomes the start of that
        // day.
        Calendar from = (Calendar) day.clone();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        // to is midnight of the following day. DATUM>=from AND DATUM<to covers exactly one day:
        // for a day at 14:30, from is 00:00:00 that day and to is 00:00:00 the next day.
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 1);
        // Any status other than DONE counts as open. A NULL or 0 tour means no tour is assigned.
        // With tourId 0 the list becomes IN (0, 0), so only jobs without a tour match.
        return "STATUS<>" + DONE + " AND DATUM>=" + DbRecord.sqlValue(from) + " AND DATUM<" + DbRecord.sqlValue(to)
                + " AND (ID_TOUR IS NULL OR ID_TOUR IN (0, " + tourId + "))";
    }

    /** Die offenen Aufträge des Objekts (0: aller Objekte) am Tag, die keine andere Tour als <code>tourId</code> hat. */
    public static ArrayList<Job> forObject(int objectId, Calendar day, int tourId) {
        // Without a day, no query runs and the result is an empty list.
        if (day == null) return new ArrayList<>();
        // An objectId of 0 or below leaves out the object filter, so jobs of all objects are
        // returned.
        return list(dueOn(day, tourId) + (objectId > 0 ? " AND ID_OBJEKT=" + objectId : ""));
    }

    public static Job findById(int id) {
        ArrayList<Job> jobs = list("ID=" + id);
        return jobs.isEmpty() ? null : jobs.get(0);
    }

    /** Die Aufträge zur Bedingung, nach Termin (in Touren nach Reihenfolge). */
    public static ArrayList<Job> list(String condition) {
        ArrayList<Job> jobs = new ArrayList<>();
        QueryResult db = Main.getCachedDatabase();
        // The condition is inserted verbatim after WHERE. POS is sorted first, so the order within
        // a tour wins over the date, and ID breaks ties.
        db.runStatement("SELECT * FROM R_HM_AUFTRAEGE WHERE " + condition + " ORDER BY POS, DATUM, ID");
        while (db.next2()) {
            Job job = new Job();
            job.id = db.getIntValue("ID");
            job.objectId = db.getIntValue("ID_OBJEKT");
            job.tenantId = db.getIntValue("ID_MIETER");
            job.tourId = db.getIntValue("ID_TOUR");
            job.date = db.getObjectTimestampAsCalendar("DATUM");
            job.duration = db.getIntValue("DAUER");
            job.text = db.getText("BEZEICHNUNG");
            job.state = db.getIntValue("STATUS");
            jobs.add(job);
        }
        return jobs;
    }

    public void save() {
        RecordWriter w = new RecordWriter(id, "R_HM_AUFTRAEGE");
        w.set("ID_OBJEKT", objectId);
        w.set("ID_MIETER", tenantId, true);
        w.set("DATUM", date);
        w.set("DAUER", duration);
        w.set("BEZEICHNUNG", text);
        w.set("STATUS", state);
        // The id returned by save replaces the old one, so a new job (id 0) receives its database
        // id here.
        id = w.save();
    }

    public boolean hasState(int s) {
        return state == s;
    }

    public String getDateText() {
        return date == null ? "" : AppActions.formatDate(date) + " " + AppActions.formatTime(date);
    }

    /** Ende des Auftrags (Termin plus Dauer) */
    public String getEndText() {
        // Returns no end text without a date or with a duration of 0 or less. Example: 09:15 plus
        // 90 minutes gives "bis 10:45".
        if (date == null || duration <= 0) return "";
        Calendar end = (Calendar) date.clone();
        end.add(Calendar.MINUTE, duration);
        return "bis " + AppActions.formatTime(end);
    }

    public String getTenantName() {
        // Loads the tenant from the database on every call.
        Tenant tenant = Tenant.findById(tenantId);
        return tenant == null ? "" : tenant.toString();
    }

    public ObjectRecord getObject() {
        return ObjectRecord.findById(objectId);
    }

    @Override
    public String toString() {
        // Runs a database lookup each time the job is turned into text, for example once per list
        // entry.
        ObjectRecord o = getObject();
        return (o == null ? "" : o.getName() + ": ") + text;
    }
}
