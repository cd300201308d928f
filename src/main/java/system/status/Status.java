package system.status;

import java.util.ArrayList;

import system.status.StatusItem.Level;

/**
 * Sammelt Fehler, Warnungen und Hinweise eines Vorgangs sowie einen Zaehler.
 */
public final class Status {

    private final ArrayList<StatusItem> items = new ArrayList<>();
    private int count;

    public Status() {
    }

    /** Status mit einem ersten Hinweis */
    public Status(String info) {
        addInfo(info);
    }

    private void add(Level level, StatusItem item) {
        item.level = level;
        items.add(item);
    }

    public void addError(String text) {
        addError(new StatusItem(null, text));
    }

    public void addError(StatusItem item) {
        add(Level.ERROR, item);
    }

    public void addWarning(String text) {
        addWarning(new StatusItem(null, text));
    }

    public void addWarning(StatusItem item) {
        add(Level.WARNING, item);
    }

    public void addInfo(StatusItem item) {
        add(Level.INFO, item);
    }

    /** Übernimmt alle Meldungen eines anderen Status (z.B. eines Teilschritts). */
    public void addStatus(Status other) {
        if (other != null) {
            items.addAll(other.items);
        }
    }

    public void addInfo(String text) {
        add(Level.INFO, new StatusItem(null, text));
    }

    private boolean has(Level level) {
        return items.stream().anyMatch(i -> i.level == level);
    }

    public boolean hasErrors() {
        return has(Level.ERROR);
    }

    public boolean hasNoErrors() {
        return !hasErrors();
    }

    public boolean hasNoErrorsAndWarnings() {
        return !hasErrors() && !has(Level.WARNING);
    }

    /** Nur die Fehler, je Meldung eine Zeile. */
    public String getErrorString() {
        StringBuilder sb = new StringBuilder();
        items.stream().filter(i -> i.level == Level.ERROR).forEach(i -> sb.append(i).append('\n'));
        return sb.toString().trim();
    }

    /** Alle Meldungen, Fehler und Warnungen gekennzeichnet, je Meldung eine Zeile. */
    public String getString() {
        StringBuilder sb = new StringBuilder();
        for (StatusItem i : items) {
            sb.append(i.level == Level.ERROR ? "Fehler: " : i.level == Level.WARNING ? "Warnung: " : "").append(i).append('\n');
        }
        return sb.toString().trim();
    }

    @Override
    public String toString() {
        return getString();
    }

    /** Frei verwendbarer Zaehler, z.B. fuer verarbeitete Datensaetze. */
    public int getCount() {
        return count;
    }

    public void incCount() {
        count++;
    }
}
