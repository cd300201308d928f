/*
 * Opens and tracks database connections, by default through the Firebird JDBC driver. A caller
 * sets the URL, credentials and optionally a database file, then calls connect, which retries
 * openConnection and turns driver error text into German messages on the given Status. Each
 * successfully opened instance is kept in a static list so closeAll can close every one, along
 * with the Dbcp pool. The open statement is kept in a protected field, so subclasses such as
 * QueryResult can run SQL on it.
 */
package Control.database;

import Control.AppStartup;
import Control.Main;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import org.firebirdsql.jdbc.FBDriver;

import system.db.Dbcp;
import system.status.Status;

public class DbConnection {

    /**
     * Public flag that DbConnection itself never reads; QueryResult's checkConnection returns true
     * at once when it is set.
     */
    public boolean skipCheck = false;

    private String driverClass;
    private String url;
    private String user;
    private String password;
    private Connection connection;
    protected Statement statement;
    /**
     * Static, so it is shared by all instances: a message already printed by any connection is not
     * printed again on stderr.
     */
    private static String lastError;
    private String databaseFile;
    /**
     * Holds every instance whose openConnection succeeded; close removes an instance only after
     * its connection closed without an SQLException.
     */
    private final static ArrayList openConnections = new ArrayList();

    /**
     * Establishes database connection
     * 
     * @param status
     *            receives error information
     * @return <code>true</code> on success
     */
    public final boolean connect(Status status) {
	// With no driver class set, the Firebird driver name is used, so Class.forName in
	// openConnection gets a non-null name.
	if (driverClass == null) {
	    driverClass = "org.firebirdsql.jdbc.FBDriver";
	}
	String errorMessage;
	// Allows three attempts: retryCount goes 3→2, 2→1 and 1→0, and the loop ends after the attempt
	// that leaves it at 0.
	int retryCount = 3;
	do {
	    // ! Verbindung zur Datenbank öffnen !
	    retryCount--;
	    errorMessage = openConnection();
	    if (errorMessage == null) { // erfolg
		return true;
	    } else if (!errorMessage.equals(lastError)) {
		System.err.println(errorMessage);
	    }
	    lastError = errorMessage;
	    // Checks run in order and only the first matching substring adds its user message; if no
	    // text matches, this attempt adds nothing here.
	    if (errorMessage.contains("64-bit")) {
		status.addError(
			"Sie verwenden eine 64-bit-Java-Version.\n" + "Bei der vorhandenen Programm-Installation handelt es sich jedoch um die 32-bit Version.\n"
				+ "Bitte installieren Sie ein volles Update von www.softwarehaus.example/Updates oder\n"
				+ "installieren Sie das Programm in einer AKTUELLEN Version neu.\n" + "(Eventuell vorhandene Daten bleiben dabei erhalten)");
	    } else if (errorMessage.contains("already opened")) {
		status.addError("Es wird bereits auf die Datenbank zugegriffen.\n"
			+ "In der Einzelplatzversion können nicht mehrere Programm-Instasnzen gleichzeitig auf die Datenbank zugreifen.");
	    } else if (errorMessage.contains("\"psf\"")) {
		status.addError("Diese Version kann auf MacOS unter Parallels nicht gestartet werden.");
	    } else if (errorMessage.contains("Jaybird") || errorMessage.contains("EmbeddedGDSImpl")) {
		status.addError("Die Programmbibliothek, die die Verbindung zur Datenbank ermöglicht, konnte nicht geladen werdn.\n"
			+ "Vermutliche liegt ein 32/64-bit-Konflikt vor.\n" + "Bitte installieren Sie ein volles Update von www.softwarehaus.example/Updates oder\n"
			+ "installieren Sie das Programm in einer AKTUELLEN Version neu.\n" + "(Eventuell vorhandene Daten bleiben dabei erhalten)");
	    } else if (errorMessage.contains("cannot attach to password database")) {
		status.addError("Die Firebird-Installation ist fehlerhaft.\n" + "Stellen Sie sicher, dass Firebird nicht in einem virtuellen Ordner installiert wurde\n"
			+ "(z.B. C:\\Programme)");
	    } else if (errorMessage.contains("unsupported on-disk structure")) {
		status.addError("Die Datenbank-Datei kann mit der aktuell verwendeten Firebird-Version nicht gelesen werden.\n"
			+ "Stellen Sie sicher, dass Sie eine aktuelle Firebird-Version verwenden\n"
			+ "und kein (veralteter) Interbase-Datenbankserver auf dem System aktiv ist.");
	    } else if (errorMessage.contains("Unable to complete network request")) {
		// Network errors naming localhost point to a local server that is not running, other hosts
		// to an unreachable or blocked server.
		if (errorMessage.contains("localhost")) {
		    status.addError("Vermutlich ist der Firebird-Server nicht gestartet worden.");
		} else {
		    status.addError("Der Firebird-Server wurde nicht im Netzwerk gefunden.\n"
			    + "Stellen Sie sicher, dass Firebird auf dem Server läuft und\n" + "nicht von einer Firewall geblockt wird.\n");
		}
	    } else if (errorMessage.contains("Datenbankdatei")) {
		status.addError(errorMessage);
		if (databaseFile != null) {
		    status.addError("\nDatenbankdatei: " + databaseFile);
		}
	    } else if (errorMessage.contains("database file appears corrupt")) {
		status.addError("Die Datenbankdatei ist beschädigt.");
	    } else if (errorMessage.contains("timeout")) {
		status.addError("Der Firebird-Server antwortet nicht auf die Anfrage.");
	    } else if (errorMessage.contains("is not a valid database")) {
		status.addError("Die Datenbankdatei ist nicht in einem gültigen Format");
	    }
	} while (retryCount > 0);
	// Reached only after all three attempts failed; the hints below and the raw text come from the
	// last attempt's message.
	status.addError("\nURL: " + url + "\n");
	if (errorMessage.contains("I/O")) { // problems reading or writing database file
	    status.addError("\nProblem: Datei kann nicht geöffnet werden");
	    status.addError("\nMögliche Ursachen:\n");
	    if (Main.isServerMode()) {
		status.addError("- die Angaben in der Datei Netzwerkversion.ini sind fehlerhaft");
	    } else {
		status.addError("\n- das Programm läuft bereits");
	    }
	    status.addError("\n- Datenbankdatei befindet sich auf einem Netzlaufwerk bzw. einer Netzwerkfreigabe");
	    status.addError("\n- Datenbankdatei ist nicht in einem gültigen Format");
	}
	status.addError("\n\nFehlermeldung:\n" + errorMessage);
	return false;
    }

    /**
     * Öffnet Verbindung zur Datenbank
     * 
     * @return <code>null</code> bei Erfolg, sonst Fehlermeldung
     */
    private String openConnection() {
	// The file checks run only outside server mode, where the path names a local file; in server
	// mode the path is not checked here.
	if (databaseFile != null) {
	    if (!Main.isServerMode()) {
		File file = new File(databaseFile);
		if (!file.isFile()) {
		    return "Datenbankdatei existiert nicht";
		} else if (!file.canWrite()) {
		    return "Kein Schreibzugriff auf Datenbankdatei möglich";
		}
	    }
	}
	// An empty or null URL is reported before the driver is touched.
	if (url == null || url.isEmpty()) {
	    return "Url ist leer";
	}
	String error = null;
	try {
	    new FBDriver();
	    Class.forName(driverClass);
	    // On success the connection and a fresh statement replace any previous ones, and the
	    // instance is registered in openConnections.
	    connection = DriverManager.getConnection(url, user, password);
	    this.statement = connection.createStatement();
	    openConnections.add(this);
	} catch (Exception e) {
	    error = e.getMessage();
	} catch (Error w) {
	    System.err.println(w);
	    AppStartup.showFirebirdSetupDialog();
	    Main.shutdown();
	    error = w.getMessage();
	}
	return error;
    }

    /** Closes database connection */
    public final void close() {
	if (connection != null) {
	    try {
		connection.close();
		openConnections.remove(this);
	    } catch (SQLException e) {
		System.out.println("SQLException: " + e);
	    }
	}
    }

    public static void closeAll() {
	// Iterates over a copy, because each close removes its entry from openConnections and would
	// otherwise change the list during iteration.
	ArrayList arl = new ArrayList();
	arl.addAll(openConnections);
	Iterator it = arl.iterator();
	while (it.hasNext()) {
	    DbConnection c = (DbConnection) it.next();
	    c.close();
	}
	Dbcp.closeAll();
    }

    public final String getDriverClass() {
	return driverClass;
    }

    public final void setDriverClass(String s) {
	driverClass = s;
    }

    public final void setUrl(String s) {
	url = s;
    }

    public final String getUrl() {
	return url;
    }

    public final String getUser() {
	return user;
    }

    public final void setUser(String s) {
	this.user = s;
    }

    public final String getPassword() {
	return password;
    }

    public final void setPassword(String pw) {
	this.password = pw;
    }

    public final void setCredentials(String user, String password) {
	this.user = user;
	this.password = password;
    }

    public final Connection getConnection() {
	return connection;
    }

    public final void setDatabaseFile(String dbf) {
	databaseFile = dbf;
    }

    /**
     * Instantiates the driver, opens a connection and statement like openConnection, but skips the
     * file and URL checks and does not add the instance to openConnections. It returns false on
     * any Exception.
     */
    public final boolean testConnection() {
	try {
	    Class.forName(driverClass).newInstance();
	    System.err.println(url);
	    connection = DriverManager.getConnection(url, user, password);
	    statement = connection.createStatement();
	    return true;
	} catch (Exception w) {
	    System.err.println(w);
	    return false;
	}
    }
}
