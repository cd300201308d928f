/*
 * Wraps one JDBC connection borrowed from Dbcp for a single configuration and runs updates and
 * queries on it. Each exec method uses and closes its own statement and reports a failure both in
 * the Status and in the returned ConStatus. execQuery keeps its statement and result set as state.
 * Callers therefore call execQuery first, then next for each row, and read that row's columns with
 * the res methods. A new execQuery or close discards the previous result, and close hands the
 * connection back to the pool.
 */
package system.db;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.UUID;

import system.status.Status;
import system.tools.TC;

/** Aus dem Pool {@link Dbcp} geliehene Verbindung mit Befehlsausführung und Zugriff auf das aktuelle Abfrageergebnis. */
public final class Conn {

    /**
     * This is the key under which close returns the connection to the pool.
     */
    private final Class<? extends DbConf> conf;
    /**
     * close sets this to null, so a second close does not release the connection again.
     */
    private Connection connection;
    private Statement statement;
    private ResultSet resultSet;

    Conn(Class<? extends DbConf> conf, Connection connection) {
        this.conf = conf;
        this.connection = connection;
    }

    /** Führt einen ändernden Befehl aus; Fehler werden in <code>status</code> eingetragen */
    public ConStatus exec(String sql, Status status) {
        try (Statement st = connection.createStatement()) {
            return new ConStatus(st.executeUpdate(sql), null);
        } catch (SQLException e) {
            status.addError("SQL-Fehler: " + e.getMessage() + "\n" + sql);
            // An update count of -1 marks failure, so isUpdated is false.
            return new ConStatus(-1, e.getMessage());
        }
    }

    /**
     * Führt einen ändernden Befehl mit Platzhaltern (?) aus; UUIDs und Pfade werden als Text, Wahrheitswerte als
     * 1/0 übergeben. Fehler werden in <code>status</code> eingetragen.
     */
    public ConStatus exec(String sql, List<?> params, Status status) {
        try (PreparedStatement st = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                Object p = params.get(i);
                if (p instanceof ZonedDateTime) { // Zeitpunkte mit Zeitzone werden in UTC gespeichert
                    // Example: 10:00 at offset +02:00 is stored as 08:00, and resZonedDateTimeUTC
                    // reverses this.
                    p = ((ZonedDateTime) p).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
                }
                // JDBC parameters are 1-based, hence i + 1. UUID and Path go in as text so resUUID
                // and resPath can read them back, and booleans go in as 1 or 0.
                st.setObject(i + 1, p instanceof UUID || p instanceof Path ? p.toString()
                        : p instanceof Boolean ? ((Boolean) p ? 1 : 0) : p);
            }
            return new ConStatus(st.executeUpdate(), null);
        } catch (SQLException e) {
            status.addError("SQL-Fehler: " + e.getMessage() + "\n" + sql);
            return new ConStatus(-1, e.getMessage());
        }
    }

    /** Führt eine Abfrage aus, deren Zeilen mit {@link #next()} durchlaufen werden */
    public boolean execQuery(String sql, Status status) {
        // The earlier statement is closed first, so an older result set does not stay open when a
        // new query starts.
        closeResult();
        try {
            statement = connection.createStatement();
            resultSet = statement.executeQuery(sql);
            return true;
        } catch (SQLException e) {
            status.addError("SQL-Fehler: " + e.getMessage() + "\n" + sql);
            return false;
        }
    }

    public boolean next() {
        try {
            // Without a successful execQuery there is no result set, and this returns false.
            return resultSet != null && resultSet.next();
        } catch (SQLException e) {
            System.err.println(e);
            return false;
        }
    }

    public int resInt(String column) {
        try {
            // The res methods read the current row. They print an SQLException to stderr and
            // return a default (0, "", false or null), so callers cannot tell an error from a
            // stored value.
            return resultSet.getInt(column);
        } catch (SQLException e) {
            System.err.println(e);
            return 0;
        }
    }

    /** Text der Spalte; "" statt <code>null</code> */
    public String resString(String column) {
        try {
            String value = resultSet.getString(column);
            return value == null ? "" : value;
        } catch (SQLException e) {
            System.err.println(e);
            return "";
        }
    }

    public LocalDate resLocalDate(String column) {
        try {
            java.sql.Date date = resultSet.getDate(column);
            return date == null ? null : date.toLocalDate();
        } catch (SQLException e) {
            System.err.println(e);
            return null;
        }
    }

    public boolean resBoolean(String column) {
        try {
            return resultSet.getBoolean(column);
        } catch (SQLException e) {
            System.err.println(e);
            return false;
        }
    }

    /** Ganzzahl oder <code>null</code> für SQL-NULL */
    public Integer resInteger(String column) {
        try {
            // getInt returns 0 for SQL NULL, so wasNull is needed to tell a stored 0 from a
            // missing value.
            int value = resultSet.getInt(column);
            return resultSet.wasNull() ? null : value;
        } catch (SQLException e) {
            System.err.println(e);
            return null;
        }
    }

    public BigDecimal resBigDecimal(String column) {
        try {
            return resultSet.getBigDecimal(column);
        } catch (SQLException e) {
            System.err.println(e);
            return null;
        }
    }

    public LocalDateTime resLocalDateTime(String column) {
        try {
            java.sql.Timestamp ts = resultSet.getTimestamp(column);
            return ts == null ? null : ts.toLocalDateTime();
        } catch (SQLException e) {
            System.err.println(e);
            return null;
        }
    }

    /** In UTC gespeicherter Zeitpunkt, in der Zeitzone des Systems, oder <code>null</code> */
    public ZonedDateTime resZonedDateTimeUTC(String column) {
        LocalDateTime time = resLocalDateTime(column);
        // The stored local time is read as UTC and then shifted into the system time zone.
        return time == null ? null : time.atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault());
    }

    /** Als Text gespeicherte UUID oder <code>null</code> */
    public UUID resUUID(String column) {
        return TC.toUUID(resString(column));
    }

    /** Als Text gespeicherter Pfad oder <code>null</code> */
    public Path resPath(String column) {
        String text = resString(column);
        // An empty or NULL column yields null rather than an empty path.
        return text.isEmpty() ? null : Paths.get(text);
    }

    /** Gibt die Verbindung an den Pool zurück */
    public void close() {
        closeResult();
        if (connection != null) {
            // Dbcp.release only takes back connections that it opened and has not closed in the
            // meantime.
            Dbcp.release(conf, connection);
            connection = null;
        }
    }

    private void closeResult() {
        try {
            if (statement != null) {
                statement.close(); // schließt auch das ResultSet
            }
        } catch (SQLException e) {
            System.err.println(e);
        }
        // The fields are cleared even if closing failed, so no later call uses a closed result.
        statement = null;
        resultSet = null;
    }
}
