package app.user.session;

import Control.database.QueryResult;
import Control.database.RecordWriter;
import Tools.files.FileTools;

import java.net.InetAddress;
import java.util.Calendar;

/** Anmeldung des Arbeitsplatzes (Rechner und Benutzer des Betriebssystems) in der Tabelle SESSIONS. */
public final class SessionService {

    private SessionService() {
    }

    /**
     * Sucht bzw. legt die Zeile des Arbeitsplatzes an und vermerkt den Programmstart.
     * 
     * @return ID der Sitzung, unter der benutzerbezogene Einstellungen gespeichert werden; -1 bei Fehler
     */
    public static int openSession(QueryResult db) {
	String computer = FileTools.getComputerName();
	if (computer == null) {
	    try {
		computer = InetAddress.getLocalHost().getHostName();
	    } catch (Exception e) {
		computer = "localhost";
	    }
	}
	String user = System.getProperty("user.name");
	db.runStatement("SELECT ID FROM SESSIONS WHERE RECHNER='" + QueryResult.escape(computer) + "' AND BENUTZER='"
		+ QueryResult.escape(user) + "'");
	RecordWriter session = new RecordWriter(db.next2() ? db.getIntValue("ID") : 0, "SESSIONS");
	session.setConnection(db);
	session.set("RECHNER", computer);
	session.set("BENUTZER", user);
	session.set("LETZTER_START", Calendar.getInstance());
	return session.save();
    }
}
