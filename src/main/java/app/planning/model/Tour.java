/*
 * Holds a tour from R_HM_TOUREN with its ordered jobs and writes both back. load() fills the
 * fields and the job list. addJob() appends jobs and may open DistancePanel when a distance is
 * missing. save() stores the tour row and then renumbers the jobs' ID_TOUR and POS. getItems()
 * derives a timed schedule of travel and work appointments from start and the job order, and
 * getTotalMinutes() sums it.
 */
package app.planning.model;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import app.masterdata.staff.model.Employee;
import app.objects.ObjectRecord;
import app.planning.ui.DistancePanel;

import java.util.ArrayList;
import java.util.Calendar;

/** Tour (Tabelle R_HM_TOUREN): Beginn, bis zu vier Mitarbeiter und die geplanten Aufträge in ihrer Reihenfolge. */
public final class Tour {

    public int id;
    public String title = "";
    public Calendar start;
    public String remarks = "";
    public int employeeId;
    public int assistantId;
    public int thirdEmployeeId;
    public int fourthEmployeeId;
    /**
     * The list order is the visit order: save stores it as POS 1..n, and getItems walks it in the
     * same order.
     */
    private final ArrayList<Job> jobs = new ArrayList<>();

    /** Lädt die Tour samt Aufträgen oder liefert null. */
    public static Tour load(int id) {
        if (id <= 0) return null;
        QueryResult db = Main.getCachedDatabase();
        db.runStatement("SELECT * FROM R_HM_TOUREN WHERE ID=" + id);
        if (!db.next2()) return null;
        Tour t = new Tour();
        t.id = id;
        t.title = db.getText("BEZEICHNUNG");
        t.start = db.getObjectTimestampAsCalendar("BEGINN");
        t.remarks = db.getText("BEMERKUNGEN");
        t.employeeId = db.getIntValue("ID_MITARBEITER1");
        t.assistantId = db.getIntValue("ID_MITARBEITER2");
        t.thirdEmployeeId = db.getIntValue("ID_MITARBEITER3");
        t.fourthEmployeeId = db.getIntValue("ID_MITARBEITER4");
        // Only jobs whose ID_TOUR points to this tour are loaded.
        t.jobs.addAll(Job.list("ID_TOUR=" + id));
        return t;
    }

    /** Speichert die Tour und ordnet ihr die geplanten Aufträge in ihrer Reihenfolge zu. */
    public void save() {
        RecordWriter w = new RecordWriter(id, "R_HM_TOUREN");
        w.set("BEZEICHNUNG", title);
        w.set("BEGINN", start);
        w.set("BEMERKUNGEN", remarks);
        w.set("ID_MITARBEITER1", employeeId, true);
        w.set("ID_MITARBEITER2", assistantId, true);
        w.set("ID_MITARBEITER3", thirdEmployeeId, true);
        w.set("ID_MITARBEITER4", fourthEmployeeId, true);
        // The ID returned by the writer replaces id before the job updates below use it.
        id = w.save();
        QueryResult db = Main.getCachedDatabase();
        // This first detaches every job of this tour, so jobs removed from the list lose their
        // tour and position. Each remaining job is then reattached with POS counting from 1, e.g.
        // three jobs get 1, 2, 3.
        db.runStatement("UPDATE R_HM_AUFTRAEGE SET ID_TOUR=NULL, POS=NULL WHERE ID_TOUR=" + id);
        for (int i = 0; i < jobs.size(); i++)
            db.runStatement("UPDATE R_HM_AUFTRAEGE SET ID_TOUR=" + id + ", POS=" + (i + 1) + " WHERE ID=" + jobs.get(i).id);
    }

    /** Plant den Auftrag am Ende der Tour ein (einmal); fragt nach der unbekannten Entfernung vom vorigen Objekt. */
    public void addJob(Job job) {
        // A job whose id is already in the list is ignored, so each job appears at most once.
        for (Job j : jobs)
            if (j.id == job.id) return;
        if (!jobs.isEmpty()) {
            int from = jobs.get(jobs.size() - 1).objectId;
            // A distance is needed only between consecutive jobs on different objects. The dialog
            // opens only when Distance.find has no entry in either direction; the first job never
            // triggers it.
            if (from != job.objectId && Distance.find(from, job.objectId) == null)
                DistancePanel.findDistance(from, job.objectId);
        }
        jobs.add(job);
    }

    /** Die Termine der Tour: Anfahrten zwischen den Objekten und Arbeiten, ab dem Beginn fortlaufend geplant. */
    public ArrayList<Appointment> getItems() {
        ArrayList<Appointment> items = new ArrayList<>();
        // start is cloned so that advancing the running time never changes the tour's own start.
        // Without a start, every appointment gets a null start.
        Calendar time = start == null ? null : (Calendar) start.clone();
        // 0 means no previous object, so no travel is inserted before the first job.
        int lastObject = 0;
        for (Job job : jobs) {
            if (lastObject != 0 && lastObject != job.objectId) {
                Appointment travel = new Appointment();
                travel.type = Appointment.TRAVEL;
                travel.distance = Distance.find(lastObject, job.objectId);
                // An unknown distance counts as 0 minutes and is flagged by a note, so the later
                // start times leave that travel out.
                travel.minutes = travel.distance == null ? 0 : travel.distance.minutes;
                travel.from = String.valueOf(ObjectRecord.findById(lastObject));
                travel.to = String.valueOf(ObjectRecord.findById(job.objectId));
                if (travel.distance == null) travel.note = "Entfernung unbekannt";
                time = add(items, travel, time);
            }
            Appointment work = new Appointment();
            work.type = Appointment.WORK;
            work.job = job;
            work.minutes = job.duration;
            time = add(items, work, time);
            lastObject = job.objectId;
        }
        return items;
    }

    /**
     * Gives the appointment a copy of the running time, then advances the shared calendar by its
     * minutes. For example, a start of 08:00, a 60-minute job and 15 minutes of travel put the
     * next job at 09:15.
     */
    private static Calendar add(ArrayList<Appointment> items, Appointment a, Calendar time) {
        a.start = time == null ? null : (Calendar) time.clone();
        items.add(a);
        if (time != null) time.add(Calendar.MINUTE, a.minutes);
        return time;
    }

    /** Zeitaufwand der Tour (Arbeiten und Anfahrten) in Minuten */
    public int getTotalMinutes() {
        int total = 0;
        // The schedule is rebuilt on each call, so distances and objects are queried again every
        // time.
        for (Appointment a : getItems())
            total += a.minutes;
        return total;
    }

    /** Namen der Mitarbeiter, durch Komma getrennt ("-" ohne Mitarbeiter) */
    public String getEmployees() {
        StringBuilder b = new StringBuilder();
        // The four slots are checked in fixed order. Empty slots and unknown IDs give "" from
        // nameOf and are skipped, so IDs 3, 0 and 7 yield two names joined by ", ".
        for (int e : new int[] { employeeId, assistantId, thirdEmployeeId, fourthEmployeeId }) {
            String name = Employee.nameOf(e);
            if (!name.isEmpty()) b.append(b.length() > 0 ? ", " : "").append(name);
        }
        return b.length() == 0 ? "-" : b.toString();
    }

    @Override
    public String toString() {
        return title;
    }
}
