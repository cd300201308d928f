package app.planning.model;

import Tools.files.NumberFormatter;

import app.actions.AppActions;

import java.util.Calendar;

/** Termin einer Tour: Anfahrt zwischen zwei Objekten oder Arbeit an einem Auftrag. */
public final class Appointment {

    static final int TRAVEL = 1;
    static final int WORK = 2;

    int type;
    /** geplanter Beginn in der Tour */
    public Calendar start;
    int minutes;
    public Job job;
    String from;
    String to;
    Distance distance;
    public String note = "";

    public String getDateText() {
        return start == null ? "" : AppActions.formatDate(start) + " " + AppActions.formatTime(start);
    }

    /** true, wenn die Arbeit erst nach dem Termin des Auftrags beginnt */
    public boolean isOverdue() {
        return isWork() && start != null && job.date != null && start.after(job.date);
    }

    /** Dauer in Minuten */
    public int getDuration() {
        return minutes;
    }

    public boolean isTravel() {
        return type == TRAVEL;
    }

    public boolean isWork() {
        return type == WORK;
    }

    public String getRouteText() {
        return from + " - " + to + (distance == null || distance.km == null ? "" : " (" + NumberFormatter.format(distance.km, 0, 1) + " km)");
    }

    @Override
    public String toString() {
        return isWork() ? job.toString() : "Anfahrt " + getRouteText();
    }
}
