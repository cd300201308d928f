/*
 * Holds one message that Status stores; its level is set by Status when the item is added.
 */
package system.status;

/**
 * Eine Meldung in einem {@link Status}: Titel, Text, Hinweis und ausloesender Fehler.
 */
public final class StatusItem {

    /** Stufen einer Meldung. */
    enum Level { INFO, WARNING, ERROR }

    /**
     * Package-private so that Status can set it; the last add call decides the level, and INFO
     * applies otherwise.
     */
    Level level = Level.INFO;
    private final String title;
    private final String text;
    private final String hint;
    private final Throwable exception;

    public StatusItem(String title, String text) {
        this(title, text, null, null);
    }

    public StatusItem(String title, String text, String hint, Throwable exception) {
        this.title = title;
        this.text = text;
        this.hint = hint;
        this.exception = exception;
    }

    @Override
    public String toString() {
        // Title and text are joined with ": " only when both are present, e.g. "Import" and "Datei
        // fehlt" give "Import: Datei fehlt"; hint and exception each follow on a line of their
        // own.
        String s = title == null ? "" : title;
        if (text != null) {
            s = s.isEmpty() ? text : s + ": " + text;
        }
        if (hint != null) {
            s += "\n" + hint;
        }
        if (exception != null) {
            s += "\n" + exception;
        }
        return s;
    }
}
