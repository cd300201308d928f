package system.tools;

/**
 * Hilfen fuer SQL-Texte.
 */
public final class TDatabase {

    private TDatabase() {
    }

    /** Verdoppelt Hochkommas, damit der Text in einem SQL-Literal stehen kann. */
    public static String escape(String s) {
        return s == null ? null : s.replace("'", "''");
    }
}
