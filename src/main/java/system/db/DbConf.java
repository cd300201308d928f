package system.db;

/** Verbindungsdaten einer Firebird-Datenbank für den Verbindungs-Pool {@link Dbcp}. */
public abstract class DbConf {

    /** Art der Datenbank, für die SQL-Texte geschrieben werden */
    public enum DbType { Firebird, MySql }

    protected abstract String getHost();

    protected abstract int getPort();

    /** Pfad bzw. Alias der Datenbankdatei */
    protected abstract String getDbName();

    protected abstract String getUser();

    protected abstract String getPassword();

    /** Anhang der URL, z.B. Zeichensatz-Parameter */
    protected abstract String getSuffix();

    /** Jaybird-URL: eingebettet ("embedded") oder über den Server auf host/port */
    final String getUrl() {
        String host = getHost();
        String suffix = getSuffix() == null ? "" : getSuffix();
        if (host == null || host.equalsIgnoreCase("embedded")) {
            return "jdbc:firebirdsql:embedded:" + getDbName() + suffix;
        }
        return "jdbc:firebirdsql:" + host + "/" + getPort() + ":" + getDbName() + suffix;
    }
}
