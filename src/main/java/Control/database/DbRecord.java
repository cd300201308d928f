package Control.database;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SQL-Befehl zum Schreiben eines Datensatzes (INSERT bei neuer, UPDATE bei vorhandener ID), ausgeführt mit
 * {@link QueryResult#executeCommand(DbRecord)}.
 */
public final class DbRecord {

    /** Generator, aus dem neue IDs gezogen werden */
    static final String ID_GENERATOR = "GEN_RECHNUNGSWESEN";

    /** 1 = ausgeführt, 0 = Fehler bei der Ausführung */
    public int result = 1;

    private String table;
    private int id;
    private final Map<String, String> values = new LinkedHashMap<>();
    private String sql;

    /** Beginnt einen neuen Befehl für die Zeile <code>id</code> der Tabelle (<code>id</code> &lt;= 0: neue Zeile) */
    public void setTable(String table, int id) {
	this.table = table;
	this.id = id;
	values.clear();
	sql = null;
	result = 1;
    }

    public void setString(String column, String value) {
	values.put(column, sqlValue(value));
    }

    public void setInt(String column, int value) {
	values.put(column, String.valueOf(value));
    }

    public void setDate(String column, Calendar value) {
	values.put(column, sqlValue(value));
    }

    /**
     * Erzeugt das SQL-Statement; eine neue Zeile erhält dabei ihre ID aus dem Generator.
     * 
     * @return ID der Zeile
     */
    public int prepare() {
	if (id <= 0) {
	    if ((id = nextId(Control.Main.getDatabase(), ID_GENERATOR)) <= 0) {
		sql = null;
		return -1;
	    }
	    StringBuilder cols = new StringBuilder("ID");
	    StringBuilder vals = new StringBuilder(String.valueOf(id));
	    for (Map.Entry<String, String> e : values.entrySet()) {
		cols.append(", ").append(e.getKey());
		vals.append(", ").append(e.getValue());
	    }
	    sql = "INSERT INTO " + table + " (" + cols + ") VALUES (" + vals + ")";
	} else {
	    sql = "UPDATE " + table + " SET " + assignments(values) + " WHERE ID=" + id;
	}
	return id;
    }

    /** ID der Zeile (nach {@link #prepare} auch die einer neuen Zeile) */
    public int getId() {
	return id;
    }

    public boolean isQuery() {
	return sql != null && sql.trim().toUpperCase().startsWith("SELECT");
    }

    public String getSql() {
	return sql;
    }

    static String assignments(Map<String, String> values) {
	StringBuilder set = new StringBuilder();
	for (Map.Entry<String, String> e : values.entrySet()) {
	    set.append(set.length() == 0 ? "" : ", ").append(e.getKey()).append("=").append(e.getValue());
	}
	return set.toString();
    }

    /** Zieht die nächste ID aus dem Generator; -1 bei Fehler */
    static int nextId(QueryResult db, String generator) {
	try (Statement st = db.getConnection().createStatement();
		ResultSet rs = st.executeQuery("SELECT GEN_ID(" + generator + ", 1) FROM RDB$DATABASE")) {
	    return rs.next() ? rs.getInt(1) : -1;
	} catch (SQLException | NullPointerException e) {
	    System.err.println("Keine neue ID aus " + generator + ": " + e);
	    return -1;
	}
    }

    /** SQL-Schreibweise eines zu schreibenden Werts; Calendar/Date als Zeitstempel (in DATE-Spalten nur das Datum) */
    public static String sqlValue(Object value) {
	if (value == null) {
	    return "NULL";
	}
	if (value instanceof Calendar) {
	    value = ((Calendar) value).getTime();
	}
	if (value instanceof Date) {
	    return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) + "'";
	}
	if (value instanceof LocalDate) {
	    return "DATE '" + value + "'";
	}
	if (value instanceof Boolean) {
	    return (Boolean) value ? "1" : "0";
	}
	if (value instanceof BigDecimal) {
	    return ((BigDecimal) value).toPlainString();
	}
	if (value instanceof Number) {
	    return value.toString();
	}
	return "'" + QueryResult.escape(value.toString()) + "'";
    }
}
