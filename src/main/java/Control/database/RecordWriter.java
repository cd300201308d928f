package Control.database;

import Control.Main;

import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

/** Schreibt einen Datensatz direkt: INSERT mit neuer ID aus dem Generator oder UPDATE der vorhandenen Zeile. */
public final class RecordWriter {

    /** ID der Zeile; nach dem Speichern einer neuen Zeile deren neue ID */
    public int id;

    private final String table;
    private final String generator;
    private final Map<String, String> values = new LinkedHashMap<>();
    private QueryResult connection;

    public RecordWriter(int id, String table) {
	this(id, table, DbRecord.ID_GENERATOR);
    }

    public RecordWriter(int id, String table, String generator) {
	this.id = id;
	this.table = table;
	this.generator = generator;
    }

    /** Schreibt über eine andere Verbindung als die Programmdatenbank (z.B. die MySQL-Verwaltungsdatenbank) */
    public void setConnection(QueryResult connection) {
	this.connection = connection;
    }

    public void set(String column, Object value) {
	values.put(column, DbRecord.sqlValue(value));
    }

    /** Wie {@link #set(String, Object)}; bei <code>emptyAsNull</code> werden Zahlen &lt;= 0 und leere Texte als NULL geschrieben */
    public void set(String column, Object value, boolean emptyAsNull) {
	if (emptyAsNull && (value instanceof Number && ((Number) value).doubleValue() <= 0
		|| value instanceof String && ((String) value).isEmpty())) {
	    value = null;
	}
	set(column, value);
    }

    /**
     * Führt INSERT bzw. UPDATE aus.
     * 
     * @return ID der Zeile; -1, wenn eine neue Zeile nicht geschrieben werden konnte
     */
    public int save() {
	QueryResult db = connection != null ? connection : Main.getCachedDatabase();
	boolean insert = id <= 0;
	String sql;
	if (!insert) {
	    sql = "UPDATE " + table + " SET " + DbRecord.assignments(values) + " WHERE ID=" + id;
	} else if (db.dbType == DbType.MYSQL) {
	    // MySQL vergibt die ID selbst (AUTO_INCREMENT)
	    InsertResult result = db.insertAndGetKeys("INSERT INTO " + table + " (" + String.join(", ", values.keySet())
		    + ") VALUES (" + String.join(", ", values.values()) + ")");
	    if (result.getErrorMessage() != null) {
		System.err.println(result.getErrorMessage());
	    }
	    return id = result.generatedKey;
	} else {
	    int newId = DbRecord.nextId(db, generator);
	    if (newId <= 0) {
		return -1;
	    }
	    sql = "INSERT INTO " + table + " (ID, " + String.join(", ", values.keySet()) + ") VALUES (" + newId + ", "
		    + String.join(", ", values.values()) + ")";
	    id = newId;
	}
	try (Statement st = db.getConnection().createStatement()) {
	    st.executeUpdate(sql);
	} catch (Exception e) {
	    System.err.println("SQL-Fehler:\n" + sql + "\n" + e);
	    if (insert) {
		id = -1;
	    }
	}
	return id;
    }
}
