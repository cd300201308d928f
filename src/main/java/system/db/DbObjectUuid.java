package system.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

import system.status.Status;

/**
 * Datensatz mit einer UUID als Schlüssel (Spalte "uuid", als Text gespeichert): Laden über eine SQL-Abfrage,
 * Speichern (neu: INSERT mit neuer UUID, sonst UPDATE) und Löschen über den Verbindungs-Pool {@link Dbcp}.
 */
public abstract class DbObjectUuid {

    /** Schlüssel; <code>null</code>, solange der Datensatz nicht gespeichert ist */
    public UUID uuid;
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    protected abstract String getTableName();

    /** UUID als Text, "" ohne UUID */
    public final String getUuidString() {
        return uuid == null ? "" : uuid.toString();
    }

    /** Meldet die zu speichernden Spalten mit {@link #add} an */
    protected abstract void addValues();

    /** Liest die Felder aus der aktuellen Zeile von <code>result</code> */
    protected abstract void getValues(Conn result, Status status);

    /** Zu speichernder Wert einer Spalte (Text, Zahl, UUID, Datum/Zeit, Wahrheitswert, Pfad oder <code>null</code>) */
    protected final void add(String column, Object value) {
        values.put(column, value);
    }

    /** Speichert den Datensatz; ein neuer erhält dabei seine UUID. */
    public final boolean save(Class<? extends DbConf> conf, Status status) {
        values.clear();
        addValues();
        boolean insert = uuid == null;
        UUID key = insert ? UUID.randomUUID() : uuid;
        ArrayList<Object> params = new ArrayList<>(values.values());
        StringBuilder sql = new StringBuilder();
        if (insert) {
            sql.append("INSERT INTO ").append(getTableName()).append(" (uuid");
            values.keySet().forEach(c -> sql.append(", ").append(c));
            sql.append(") VALUES (?").append(", ?".repeat(values.size())).append(")");
            params.add(0, key);
        } else {
            sql.append("UPDATE ").append(getTableName()).append(" SET ");
            sql.append(String.join(" = ?, ", values.keySet())).append(" = ? WHERE uuid = ?");
            params.add(key);
        }
        Conn con = Dbcp.getCon(conf, status);
        if (con == null) {
            return false;
        }
        try {
            ConStatus result = con.exec(sql.toString(), params, status);
            if (!result.isOk()) {
                return false;
            }
            if (!insert && !result.isUpdated()) {
                status.addError("Datensatz nicht gefunden (" + getTableName() + " " + uuid + ")");
                return false;
            }
        } finally {
            con.close();
        }
        uuid = key;
        return true;
    }

    /** Löscht den gespeicherten Datensatz; ein nie gespeicherter gilt als gelöscht. */
    public final boolean delete(Class<? extends DbConf> conf, Status status) {
        if (uuid == null) {
            return true;
        }
        Conn con = Dbcp.getCon(conf, status);
        if (con == null) {
            return false;
        }
        try {
            ArrayList<Object> params = new ArrayList<>();
            params.add(uuid);
            return con.exec("DELETE FROM " + getTableName() + " WHERE uuid = ?", params, status).isOk();
        } finally {
            con.close();
        }
    }

    /** Erster Datensatz der Abfrage oder <code>null</code> (auch bei Fehlern, diese in <code>status</code>) */
    public static <T extends DbObjectUuid> T load(Class<? extends DbConf> conf, String sql, Class<T> type, Status status) {
        ArrayList<T> list = loadList(conf, sql, type, status);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Alle Datensätze der Abfrage; <code>null</code> bei Fehlern (in <code>status</code>) */
    public static <T extends DbObjectUuid> ArrayList<T> loadList(Class<? extends DbConf> conf, String sql, Class<T> type, Status status) {
        Conn con = Dbcp.getCon(conf, status);
        if (con == null) {
            return null;
        }
        try {
            if (!con.execQuery(sql, status)) {
                return null;
            }
            ArrayList<T> list = new ArrayList<>();
            while (con.next()) {
                T record = type.getDeclaredConstructor().newInstance();
                record.uuid = con.resUUID("uuid");
                record.getValues(con, status);
                list.add(record);
            }
            return list;
        } catch (ReflectiveOperationException e) {
            status.addError("Datensatz kann nicht angelegt werden: " + type.getName() + " " + e);
            return null;
        } finally {
            con.close();
        }
    }
}
