/*
 * Holds one serial record and offers static helpers over the serials table reached through the
 * MySQL admin connection. fetchAvailable reads up to count unassigned rows into LicenseSerial
 * objects, markAssigned stamps a chosen set with the time and user, and printLicenses fills an ODT
 * template with one table row per serial plus fields from the first one. formatSerial prepares a
 * serial for display, and joinIds builds the comma lists used in the ID IN and NOT IN clauses.
 */
package app.club;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import Control.AppConfig;
import Control.Edition;
import Control.database.QueryResult;
import app.actions.AppActions;
import app.db.DbConnectionConf;
import app.db.MysqlDbConf;
import app.print.DocumentPrinter;
import app.printing.documents.OdtDocument;

/** Eine Seriennummer (Tabelle serials der Admin-Datenbank): Vorrat, Vergabe und Lizenzdruck. */
public final class LicenseSerial {
    public int id;
    public String program;
    public int version;
    public String serial;       // ohne Bindestriche, Großbuchstaben

    /** Serial in Vierergruppen mit Bindestrichen */
    public static String formatSerial(String serial) {
        // Example: 'abcd efgh-ij' becomes 'ABCDEFGHIJ' and then 'ABCD-EFGH-IJ'; the last group may
        // be shorter and null gives an empty string.
        if (serial == null) return "";
        String plain = serial.replace("-", "").replace(" ", "").toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i += 4) {
            if (i > 0) sb.append('-');
            sb.append(plain, i, Math.min(i + 4, plain.length()));
        }
        return sb.toString();
    }

    public String getSerialText() {
        return formatSerial(serial);
    }

    /** holt bis zu count freie Serials eines Programms/einer Variante, ohne die schon gewählten IDs */
    public static ArrayList fetchAvailable(int count, String program, int version, ArrayList excludeIds) {
        QueryResult db = DbConnectionConf.getDbAccess(MysqlDbConf.class);
        // Returns null without a connection or when count is zero or negative; otherwise a list
        // ordered by ID, at most count long. A row qualifies only with STATUS 0, no VERGABE date,
        // USEDTIMES 0, ID above 58000 and matching program and version.
        if (db == null || count <= 0) return null;
        StringBuilder sql = new StringBuilder("SELECT ID, PROGRAM, VERSION, SERIAL FROM serials WHERE STATUS=0"
            + " AND VERGABE IS NULL AND ID>58000 AND USEDTIMES=0 AND PROGRAM='" + QueryResult.escape(program)
            + "' AND VERSION=" + version);
        // excludeIds lets a caller fetch further serials without getting back ones it already
        // holds.
        if (excludeIds != null && !excludeIds.isEmpty())
            sql.append(" AND ID NOT IN (").append(joinIds(excludeIds)).append(")");
        sql.append(" ORDER BY ID LIMIT ").append(count);
        db.runStatement(sql.toString());
        ArrayList list = new ArrayList();
        while (db.next2()) {
            LicenseSerial s = new LicenseSerial();
            s.id = db.getIntValue("ID");
            s.program = db.getText("PROGRAM");
            s.version = db.getIntValue("VERSION");
            s.serial = db.getText("SERIAL");
            list.add(s);
        }
        // A shortfall is reported to the user, but the shorter list is still returned.
        if (list.size() < count) AppActions.showMessage((String) null, "Nur " + list.size() + " freie Serials verfügbar.");
        return list;
    }

    /** vermerkt die Serials als vergeben (Datum und Benutzer) */
    public static void markAssigned(ArrayList serials, String user) {
        // Nothing happens on null or empty input or without a connection; all ids go into one
        // UPDATE, and the VERGABE date set here keeps these rows out of fetchAvailable.
        if (serials == null || serials.isEmpty()) return;
        ArrayList ids = new ArrayList();
        for (Object o : serials) ids.add(((LicenseSerial) o).id);
        QueryResult db = DbConnectionConf.getDbAccess(MysqlDbConf.class);
        if (db != null) db.runStatement("UPDATE serials SET VERGABE=NOW(), VERGEBEN_VON='" + QueryResult.escape(user)
            + "' WHERE ID IN (" + joinIds(ids) + ")");
    }

    /**
     * Füllt die Vorlage admin/Lizenz.odt (je Serial eine Tabellenzeile PROGRAMM, VERSION, SERIAL; außerhalb der
     * Tabelle die erste Serial und DATUM) und zeigt sie an (preview) oder druckt sie.
     */
    public static boolean printLicenses(ArrayList serials, boolean preview, boolean pdf) {
        if (serials == null || serials.isEmpty()) {
            AppActions.showMessage((String) null, "Keine Serials ausgewählt.");
            return false;
        }
        // Returns false if the template cannot be opened.
        OdtDocument document = DocumentPrinter.openTemplate(AppConfig.findPrintTemplate("admin", "Lizenz.odt"), false);
        if (document == null) return false;
        // Table rows are written first; endTable closes the table before the fields outside it are
        // filled.
        document.selectTable("PROGRAMM, VERSION, SERIAL");
        for (Object o : serials) {
            LicenseSerial s = (LicenseSerial) o;
            document.setCell("PROGRAMM", s.program);
            document.setCell("VERSION", Edition.getEditionName(s.program, s.version));
            document.setCell("SERIAL", s.getSerialText());
            document.nextRow();
        }
        document.endTable();
        // Felder außerhalb der Tabelle: erste Serial und Datum
        LicenseSerial first = (LicenseSerial) serials.get(0);
        document.setField("PROGRAMM", first.program);
        document.setField("VERSION", Edition.getEditionName(first.program, first.version));
        document.setField("SERIAL", first.getSerialText());
        document.setField("DATUM", AppActions.formatDate(Calendar.getInstance()));
        File file = document.export("Lizenz " + first.getSerialText(), preview, pdf, null);
        if (file == null) return false;
        // A preview returns true once the export exists, without printing.
        if (preview) return true;
        ArrayList files = new ArrayList();
        // gedruckt wird wie beim Rechnungsdruck das ausgefüllte Dokument; das PDF bleibt daneben
        files.add(pdf ? new File(file.getParent(), file.getName().replaceFirst("\\.pdf$", "." + document.fileExtension)) : file);
        return DocumentPrinter.printDocuments(files, 1);
    }

    /** Neue Serials entstehen nur auf dem Lizenzserver des Herstellers; hier wird kein Schlüssel erzeugt. */
    public static void generateSerials() {
        AppActions.showMessage((String) null, "Neue Serials werden vom Lizenzserver des Herstellers erzeugt.\n"
            + "Diese Funktion steht hier nicht zur Verfügung.");
    }

    private static String joinIds(ArrayList ids) {
        StringBuilder sb = new StringBuilder();
        // Each id is read as a Number; [3, 7, 9] gives '3,7,9' and an empty list gives an empty
        // string.
        for (Object id : ids) sb.append(sb.length() > 0 ? "," : "").append(((Number) id).intValue());
        return sb.toString();
    }
}
