package Control.database;

import Control.Main;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.UUID;

import Tools.Classic.ClassicTools;
import Tools.dates.DateShifter;
import app.actions.AppActions;
import system.status.Status;
import system.tools.TDatabase;

/**
 * Tool-Klasse für Datenbankabfragen mit Rückgabe von Ergebnissen.
 * <p>
 * Anwendung:
 * <ol>
 * <li>Objekt erzeugen, setDriverClass() / setUrl() / connect() aufrufen.
 * <li>runStatement() mit der Abfrage aufrufen.
 * <li>die Ergebnisse können mit <code>next2()</code> durchlaufen werden.
 * <li>Zugriff erfolgt über getXX()-Methoden.
 * <li>wurde <code>next2()</code> nicht aufgerufen wird bei <code>getXX()</code>
 * der Standardwert zurückgegeben.
 * </ol>
 */
public final class QueryResult extends DbConnection {

    private ResultSet resultSet;
    private String sql;
    /**
     * Only FIREBIRD enables the reconnect-and-retry path in executeSql().
     */
    public DbType dbType = DbType.FIREBIRD;

    public QueryResult() {
    }

    public QueryResult(DbType dbType) {
	super();
	this.dbType = dbType;
    }

    /**
     * Gibt das aktuelle ResultSet zurück
     * 
     * @return <code>null</code>, falls keine Abfrage ausgeführt wurde
     */
    public final ResultSet openConnection() {
	// The parent's openConnection() is private, so this method does not override it. connect()
	// still calls the parent's version.
	return resultSet;
    }

    /**
     * Setzt das Sql-Abfrage-Statement (SELECT ...)
     * 
     * @param sqlStmt
     *            Sql-Abfrage-Statement
     */
    public final void setSql(String sqlStmt) {
	sql = sqlStmt;
    }

    /** Wechselt zum nächsten Datensatz; <code>false</code> am Ende oder bei Fehler */
    public final boolean next2() {
	boolean hasNext = false;
	try {
	    // With no query run yet, resultSet is null and the caught NullPointerException yields
	    // false.
	    hasNext = resultSet.next();
	} catch (SQLException | NullPointerException e) {
	}
	return hasNext;
    }

    /** Gibt den Wert der Spalte als String zurück; "" statt <code>null</code> */
    public final String getText(String column) {
	try {
	    String value = resultSet.getString(column);
	    if (value == null) {
		value = "";
	    }
	    return value;
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return "";
	}
    }

    /** Gibt den Wert der Spalte als UUID zurück; <code>null</code> bei ungültigem Wert */
    public final UUID getUuid(String column) {
	// getText maps SQL NULL to "". That "" fails in UUID.fromString and ends as null through the
	// catch.
	String value = getText(column);
	if (value == null) {
	    return null;
	}
	try {
	    return UUID.fromString(value);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Gibt den Wert der Spalte zurück, übersetzt über das angegebene ResourceBundle
     * 
     * @param column
     * @param bundleName
     *            Name des ResourceBundles oder <code>null</code>
     */
    public final String getLocalized(String column, String bundleName) {
	try {
	    String value = resultSet.getString(column);
	    if (value == null) {
		value = new String();
	    } else if (bundleName != null) {
		try {
		    // The column value is the bundle key. A missing key keeps the raw value.
		    value = ResourceBundle.getBundle(bundleName).getString(value);
		} catch (MissingResourceException e) {
		}
	    }
	    // führenden Unterstrich entfernen
	    if (value.startsWith("_")) {
		// Applied after translation, so it affects translated and untranslated values alike:
		// "_abc" becomes "abc".
		value = value.substring(1);
	    }
	    return value;
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return "";
	}
    }

    /**
     * Gibt den Wert der Spalte als Text zurück; VARCHAR-Werte werden über das ResourceBundle übersetzt, Datumswerte
     * formatiert
     * 
     * @param column
     * @param bundleName
     */
    public final String getValueAsText(int column, String bundleName) {
	try {
	    String value = resultSet.getString(column);
	    // Empty and NULL values return "" before the column type is read.
	    if (value == null || value.length() <= 0) {
		return "";
	    }
	    switch (resultSet.getMetaData().getColumnType(column)) {
	    case Types.VARCHAR:
		// A one-character bundle name is treated like no bundle.
		if (bundleName != null && bundleName.length() > 1) {
		    try {
			value = ResourceBundle.getBundle(bundleName).getString(value);
		    } catch (MissingResourceException | NullPointerException e) {
		    }
		}
		// führenden Unterstrich entfernen
		if (value.startsWith("_")) {
		    value = value.substring(1);
		}
		return value;
	    case Types.DATE:
		try {
		    Date date = ClassicTools.getSqlDateFormat().parse(value);
		    return ClassicTools.getDisplayDateFormat().format(date);
		} catch (Exception e) {
		    // On a parse failure, break leads to the return after the switch, which gives back the
		    // raw string.
		    break;
		}
	    default:
		return value;
	    }
	    return value;
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return "";
	}
    }

    /** Gibt den Wert der Spalte als Text zurück; Datumswerte werden formatiert */
    public final String getValueAsText(int column) {
	try {
	    String value = resultSet.getString(column);
	    try {
		// Every column is tried as a date. Values that do not parse, including null, are returned
		// unchanged, so this overload can return null.
		Date date = ClassicTools.getSqlDateFormat().parse(value);
		value = ClassicTools.getDisplayDateFormat().format(date);
	    } catch (Exception e) {
	    }
	    return value;
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return "";
	}
    }

    public final int getColumnCount() {
	try {
	    return resultSet.getMetaData().getColumnCount();
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return 0;
	} catch (NullPointerException e) {
	    System.err.println("NullPointerException: " + e);
	    return 0;
	}
    }

    public final String getColumnName(int column) {
	try {
	    return resultSet.getMetaData().getColumnLabel(column);
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return "";
	}
    }

    public final int getIntValue(String column) {
	try {
	    return resultSet.getInt(column);
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return 0;
	}
    }

    public final int getIntValue(int column) {
	try {
	    return resultSet.getInt(column);
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return 0;
	}
    }

    /** Gibt den Wert der Spalte als int zurück; -1 statt 0 oder bei Fehler */
    public final int getIdValue(String column) {
	int value = -1;
	try {
	    value = resultSet.getInt(column);
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	}
	// getInt reads SQL NULL as 0, so NULL and 0 both become -1. After an SQLException the value
	// also stays -1.
	if (value == 0) {
	    return -1;
	}
	return value;
    }

    public final double getDoubleValue(String column) {
	try {
	    return resultSet.getDouble(column);
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return 0.0;
	}
    }

    public final BigDecimal getBigDecimal(String column) {
	try {
	    // Returns null for SQL NULL, while an SQLException yields zero.
	    return resultSet.getBigDecimal(column);
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return new BigDecimal(0);
	}
    }

    public final float getFloatValue(String column) {
	try {
	    return resultSet.getFloat(column);
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return 0.0F;
	}
    }

    public final boolean getBooleanValue(String column) {
	try {
	    return resultSet.getBoolean(column);
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return false;
	}
    }

    /**
     * Setzt das Sql-Statement und führt es mit executeSql() aus
     * 
     * @param sqlStmt
     */
    public final void setSqlAndExecute(String sqlStmt) {
	sql = sqlStmt;
	executeSql();
    }

    /**
     * Führt Sql-Abfrage aus
     */
    public final void executeSql() {
	if (sql != null) {
	    ResultSet resultSet2 = null;
	    String sqlAction;
	    try {
		// The statement type is the first word up to the first space, upper-cased: "select * from
		// t" gives "SELECT". Text that starts with a newline or "(" is not classified as SELECT
		// and runs through executeUpdate.
		int ii = sql.indexOf(" ");
		sqlAction = (ii < 0 ? sql : sql.substring(0, ii)).toUpperCase();

		if (sqlAction.equals("SELECT")) {
		    resultSet2 = statement.executeQuery(sql);
		    resultSet = resultSet2;
		} else {
		    if (sql.contains(";")) {
			// Splits on every ';', including any inside string literals. Trailing empty pieces are
			// dropped: "a;b;" runs "a" and "b".
			String[] stmts = sql.split("[;]");
			for (int i = 0; i < stmts.length; i++) {
			    statement.executeUpdate(stmts[i]);
			}
		    } else {
			statement.executeUpdate(sql);
		    }
		}
	    } catch (SQLException ex) {
		// Only a Firebird read error triggers a forced reconnect and a rerun on Main's cached
		// database. The rerun's rows are held in resultSet2 only, and resultSet keeps its previous
		// value.
		if (dbType == DbType.FIREBIRD && ex.getMessage().contains("Error reading data from the connection")) {
		    System.err.println("SQL-Anfrage:\n" + sql + "\nSQLException: " + ex);
		    if (checkConnection(true)) {
			// erneut versuchen
			resultSet2 = queryOnNewConnection(sql);
		    }
		    return;
		}
		// Other SQL errors clear resultSet, so next2() then returns false.
		resultSet = null;
		System.err.println("SQL-Anfrage:\n" + sql + "\nSQLException: " + ex);
	    } catch (NullPointerException ex) {
		System.err.println("NPE Url " + getUrl());
	    }
	} else {
	    System.err.println("Es muss zuerst mit setSqlStmt(String) eine Anweisung uebergeben werden, ");
	    System.err.println("bevor execSql() ausgefuehrt werden kann!");
	}
    }

    /**
     * Setzt das Sql-Statement und führt dieses aus
     * 
     * @param stmt
     *            Sql-Statement
     */
    public final void runStatement(String stmt) {
	sql = stmt;
	executeStatement(stmt, true);
    }

    /** Gibt das Statement aus und führt es aus */
    public final void logAndRun(String stmt) {
	System.out.println(stmt);
	runStatement(stmt);
    }

    /**
     * Führt einen INSERT-Befehl aus; gibt den erzeugten Schlüssel zurück
     * 
     * @param stmt
     * @return Rückgabe vom Typ <code>InsertResult</code>
     */
    public final InsertResult insertAndGetKeys(String stmt) {
	InsertResult inertResult = new InsertResult();
	// The prepared statement is closed when the try ends. Only the first generated key of the
	// first row is read, as an int.
	try (PreparedStatement preStmt = getConnection().prepareStatement(stmt, Statement.RETURN_GENERATED_KEYS)) {
	    preStmt.executeUpdate();
	    ResultSet generatedKeys = preStmt.getGeneratedKeys();
	    if (generatedKeys.next()) {
		inertResult.generatedKey = generatedKeys.getInt(1);
	    }
	} catch (SQLException e) {
	    inertResult.setErrorMessage("SQL-Exception @ PreparedStatement:\n" + e);
	}

	return inertResult;
    }

    /**
     * Executes an SQL statement; a returned result set is kept, otherwise the current one is closed
     * 
     * @param statement
     * @param showError
     *            Fehleranzeige
     */
    public final void executeStatement(String statement, boolean showError) {
	try {
	    // Verbindung prüfen
	    boolean isConnected = this.checkConnection(false);
	    if (!isConnected) {
		return;
	    }

	    if (this.statement == null) {
		// Verbindung konnte nicht hergestellt werden
		return;
	    }

	    boolean bRet = this.statement.execute(statement);
	    // true means the first result is a result set. Otherwise the previous resultSet is closed,
	    // but the field still refers to it.
	    if (bRet) {
		resultSet = this.statement.getResultSet();
	    } else {
		if (resultSet != null) {
		    resultSet.close();
		}
	    }
	} catch (SQLException e) {
	    // With showError false, every SQL error is dropped silently.
	    if (!showError) {
		return;
	    }
	    System.err.println("SQL-Fehler:\n" + statement);
	    if (!Main.isEmbedded()) {
		e.printStackTrace();
	    }
	    System.err.println(e);
	}
    }

    /**
     * Führt einen Sql-Block aus
     * 
     * @param cmd
     */
    public final void executeCommand(DbRecord cmd) {
	if (cmd.isQuery()) {
	    try {
		resultSet = statement.executeQuery(cmd.getSql());
	    } catch (SQLException w) {
		System.out.println("SQLException: " + w);
		System.err.println("Bei der Ausfuehrung folgender Anweisung ist ein " + "Fehler aufgetreten:");
		w.printStackTrace();
		System.err.println(cmd.getSql());
		System.err.println(w.getMessage() + "\n" + w.getSQLState() + "\n" + w.getErrorCode());
		// cmd.result is set to 0 only on failure. Success leaves it untouched.
		cmd.result = 0;
	    }
	} else {
	    try {
		statement.executeUpdate(cmd.getSql());
	    } catch (SQLException w) {
		System.out.println("SQLException: " + w);
		System.err.println("Bei der Ausfuehrung folgender Anweisung ist ein " + "Fehler aufgetreten:");
		System.err.println(cmd.getSql());
		System.err.println(w.getMessage() + "\n" + w.getSQLState() + "\n" + w.getErrorCode());
		cmd.result = 0;
	    }
	}
    }

    /** Liest einen Zeitstempel-String der Spalte als Calendar */
    public final Calendar getCalendarTimestamp(String column) {
	try {
	    Timestamp timestamp = resultSet.getTimestamp(column);
	    if (timestamp == null) {
		return null;
	    }
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(timestamp.getTime());
	    return calendar;
	} catch (SQLException e) {
	    return null;
	}
    }

    public final Calendar getCalendarDate(String column) {
	try {
	    java.sql.Date date = resultSet.getDate(column);
	    if (date == null) {
		return null;
	    }
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    return calendar;
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return null;
	}
    }

    /** Gibt <code>null</code> zurück, falls die Spalte keinen Timestamp enthält */
    public final Calendar getObjectTimestampAsCalendar(String column) {
	try {
	    Object value = resultSet.getObject(column);
	    if (!(value instanceof Timestamp)) {
		return null;
	    }
	    Timestamp timestamp = (Timestamp) value;
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(timestamp.getTime());
	    return calendar;
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return null;
	}
    }

    /** Liest eine Zeitangabe ohne Sekunden als Calendar */
    public final Calendar getTimeAsCalendar(String column) {
	try {
	    Calendar.getInstance();
	    // Expects at least two colons: "08:30:15" becomes "08:30". Fewer colons throw a
	    // StringIndexOutOfBoundsException, which is not caught here.
	    String value = resultSet.getString(column);
	    if (value == null) {
		return null;
	    }
	    // Sekunden abschneiden
	    return DateShifter.toCalendar(value.substring(0, value.indexOf(":")) + ":"
		    + value.substring(value.indexOf(":") + 1, value.lastIndexOf(":")));
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return null;
	}
    }

    public final Object getObject(String column) {
	try {
	    return resultSet.getObject(column);
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return null;
	}
    }

    public final Object getObject(int column) {
	try {
	    return resultSet.getObject(column);
	} catch (SQLException e) {
	    System.err.println("SQLException: " + e);
	    return null;
	}
    }

    /** Erzeugt ein neues, verbundenes Objekt mit denselben Verbindungsdaten */
    public final QueryResult duplicate() {
	// Copies the driver, URL and credentials but not databaseFile or skipCheck. Connect errors go
	// into a Status that is then discarded.
	QueryResult copy = new QueryResult(this.dbType);
	copy.setDriverClass(getDriverClass());
	copy.setUrl(getUrl());
	copy.setCredentials(getUser(), getPassword());
	copy.connect(new Status());
	return copy;
    }

    /**
     * Prüft die Verbindung zur Datenbank und baut sie bei Bedarf neu auf.
     * 
     * @return <code>false</code>, falls die Verbindung zur Datenbank unterbrochen ist.
     */
    private boolean checkConnection(boolean force) {
	// skipCheck bypasses both the reconnect and the exit prompt.
	if (skipCheck) {
	    // bei bestimmten QueryResults Prüfung auslassen
	    return true;
	}
	boolean isConnectionAlive = true;

	// Without force, checks run only in server mode, and only after 1000*60*2 = 120000 ms.
	// lastCheck starts at 0, so the first server-mode call always checks.
	if (force || Main.isServerMode()) {
	    long now = Calendar.getInstance().getTimeInMillis();
	    if (force || now - lastCheck > 1000 * 60 * 2) { // 2 minuten
		try {
		    // Waits up to 10 seconds for the validation.
		    isConnectionAlive = getConnection().isValid(10);
		} catch (SQLException e) {
		    isConnectionAlive = false;
		}
		if (!isConnectionAlive) {
		    System.err.println("DB-Connection lost - Reconnecting...");
		    Status status = new Status();
		    isConnectionAlive = connect(status);
		}
	    }
	    // Reset on every server-mode call, not only after a check, so a check runs only after two
	    // minutes without any call.
	    lastCheck = now;
	}

	// FEHLER beim Verbindungsaufbau
	if (!isConnectionAlive) {
	    // Betrieb mit Verbindung derzeit nicht moeglich; Programm schliessen!
	    if (AppActions.confirm(null, "Die Datenbank-Verbindung wurde unterbrochen und lässt sich nicht wiederherstellen.\n"
		    + "Mögliche Ursachen:\n" + "- Datenbankserver ist nicht mehr erreichbar\n" + "- Trennung durch Sicherheitssoftware / Firewall oder Router\n\n"
		    + "Programm beenden?")) {
		// Confirming exits at once with status 0. Declining returns false, and executeStatement
		// then skips the statement.
		System.exit(0);
	    }
	}
	return isConnectionAlive;
    }

    private long lastCheck;

    /**
     * escape string for containing in sql statement
     * 
     * @param stringExp
     * @return
     */
    public static String escape(String stringExp) {
	return (TDatabase.escape(stringExp));
    }

    /**
     * Führt ein SQL-Statement über das Datenbankobjekt von Main aus.
     * <p>
     * Bei Erfolg wird dessen ResultSet zurückgegeben.
     * 
     * @param statement
     * @return ResultSet
     */
    public static ResultSet queryOnNewConnection(String statement) {
	// Runs on Main's shared cached QueryResult, not on this object. After a non-query statement,
	// the returned set is whatever that object held before.
	QueryResult qr = Main.getCachedDatabase();
	qr.runStatement(statement);
	ResultSet resultSet = qr.resultSet;
	return resultSet;
    }

    /**
     * Shows a message box with text and icon
     * 
     * @param message
     * @param messageType
     */
    public static void showMessage(String message, int messageType) {
	AppActions.showMessage(message, messageType);
    }

}
