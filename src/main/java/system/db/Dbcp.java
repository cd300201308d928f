package system.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import system.status.Status;

/** Kleiner Verbindungs-Pool: je Verbindungsdaten-Klasse ({@link DbConf}) werden freie Verbindungen wiederverwendet. */
public final class Dbcp {

    private static final Map<Class<? extends DbConf>, Deque<Connection>> idle = new HashMap<>();
    private static final List<Connection> opened = new ArrayList<>();

    private Dbcp() {
    }

    /**
     * Leiht eine Verbindung zur Datenbank der angegebenen Verbindungsdaten aus.
     * 
     * @return <code>null</code>, wenn keine Verbindung möglich ist (Fehler in <code>status</code>)
     */
    public static synchronized Conn getCon(Class<? extends DbConf> confClass, Status status) {
        Deque<Connection> free = idle.computeIfAbsent(confClass, k -> new ArrayDeque<>());
        while (!free.isEmpty()) {
            Connection connection = free.pop();
            try {
                if (connection.isValid(0)) { // ohne Zeitlimit: Jaybird prüft dann im selben Thread (kein paralleler Zugriff auf die Verbindung)
                    return new Conn(confClass, connection);
                }
            } catch (SQLException e) {
                // ungültige Verbindung verwerfen
            }
            close(connection);
        }
        try {
            DbConf conf = confClass.getDeclaredConstructor().newInstance();
            Connection connection = DriverManager.getConnection(conf.getUrl(), conf.getUser(), conf.getPassword());
            opened.add(connection);
            return new Conn(confClass, connection);
        } catch (Exception e) {
            status.addError("Keine Datenbank-Verbindung: " + e.getMessage());
            return null;
        }
    }

    static synchronized void release(Class<? extends DbConf> confClass, Connection connection) {
        if (opened.contains(connection)) {
            idle.computeIfAbsent(confClass, k -> new ArrayDeque<>()).push(connection);
        }
    }

    /** Schließt alle Verbindungen des Pools, auch die ausgeliehenen */
    public static synchronized void closeAll() {
        for (Connection connection : new ArrayList<>(opened)) {
            close(connection);
        }
        idle.clear();
    }

    private static void close(Connection connection) {
        opened.remove(connection);
        try {
            connection.close();
        } catch (SQLException e) {
            System.err.println(e);
        }
    }
}
