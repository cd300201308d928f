/*
 * Maps a cash register to a row of KA_KASSEN through the DbObjectUuid base: addValues writes the
 * fields under their column names and getValues reads them back, so both lists must be kept in
 * step. Static helpers load all registers ordered by number, load one by uuid, or create and save
 * a test register. validateNumber checks the number of a regular register. getLabel, getNumberText
 * and toString build its display text, with test registers shown as TEST instead of a number.
 */
package newmod.kasse.cashdesk;

import i.firebird.FirebirdDbConf;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.UUID;

import system.db.Conn;
import system.db.DbObjectUuid;
import system.status.Status;
import system.tools.TC;
import Tools.files.TextBuilder;

public class CashRegister extends DbObjectUuid {

    //***********
    // fields *
    //***********
    public Integer number; // Kassen-Nr.
    public String name; // freie Bezeichnung
    public String remarks; // freie Bemerkungen
    public String header1;
    public String header2;
    /**
     * Test registers are exempt from the number check in validateNumber and display as TEST.
     */
    private boolean testRegister; // wenn true: Test-Kasse (für Kassier-Training etc.)
    private String printerUrl; // URL des Druckers
    public Path logoPdf; // Logo für den Bon als PDF

    protected String getTableName()
    {
        return("KA_KASSEN");
    }

    protected void addValues()
    {
        add("nr", number);
        add("bezeichnung", name);
        add("text1", header1);
        add("text2", header2);
        add("bemerkungen", remarks);
        add("testkasse", testRegister);
        add("url_drucker", printerUrl);
        add("logo_bon_pdf", logoPdf);
    }

    protected void getValues(Conn r, Status status)
    {
        number = r.resInteger("nr");
        name = r.resString("bezeichnung");
        header1 = r.resString("text1");
        header2 = r.resString("text2");
        remarks = r.resString("bemerkungen");
        testRegister = r.resBoolean("testkasse");
        printerUrl = r.resString("url_drucker");
        logoPdf = r.resPath("logo_bon_pdf");
    }

    public static ArrayList loadAll(Status status)
    {
        return(loadList(FirebirdDbConf.class, "SELECT * FROM KA_KASSEN ORDER BY NR", CashRegister.class, status));
    }

    /**
     * Builds a test register with no number and fixed texts and saves it at once; returns null if
     * the save fails, so callers get either a stored register or nothing.
     */
    public static CashRegister createTestRegister(Status status)
    {
        CashRegister cr = new CashRegister();
        cr.testRegister = true;
        cr.name = "Test-Kasse";
        cr.header1 = "Das ist die Testkasse";
        cr.header2 = "Das ist die Testkasse";
        cr.remarks = "Kasse zum Testen und Einarbeiten in die Bedienung.\nNICHT für reale Kassiervorgänge zu verwenden!";
        if(cr.save(FirebirdDbConf.class, status) == false) return null;
        return cr;
    }

    /**
     * A null uuid returns null without querying; otherwise the row whose uuid matches is loaded.
     */
    public static CashRegister loadByUuid(UUID uuid, Status status)
    {
        if(uuid == null) return null;
        Tools.QueryBuilder qu = new Tools.QueryBuilder("KA_KASSEN");
        qu.addCondition("uuid", "=", uuid);
        String sql = qu.build();
        return((CashRegister) load(FirebirdDbConf.class, sql, CashRegister.class, status));
    }

    public final void setTestRegister(boolean testRegister)
    {
        this.testRegister = testRegister;
    }

    public final boolean isTestRegister()
    {
        return(this.testRegister);
    }

    /**
     * Joins the prefix, the number text and optionally the name, e.g. number 12 named Front gives
     * "Kasse 12 Front", and a test register gives "Kasse TEST".
     */
    public final String getLabel(boolean withName)
    {
        TextBuilder sb = new TextBuilder();
        sb.append("Kasse ");
        sb.append(getNumberText());
        if(withName) sb.append(" " + this.name);
        return(sb.toString());
    }

    @Override
    public String toString()
    {
        return(getLabel(false));
    }

    /**
     * Returns true at once for test registers. A regular register needs a number from 1 to 999
     * that no other row in KA_KASSEN uses, and each failure adds an error to status and returns
     * false.
     */
    public final boolean validateNumber(Status status)
    {
        // Duplikate nicht zulassen --> aber nicht mit den Test-Kassen prüfen
        if(this.testRegister == false) {
            if((this.number == null) || (this.number <= 0) || (this.number > 999)) {
                status.addError("Kassen-Nr. muss zwischen 1 und 999 liegen");
                return(false);
            }
            // andere Kasse mit derselben Nr. suchen
            CashRegister existing;
            if(this.number < 0) existing = null;
            else {
                Tools.QueryBuilder qu = new Tools.QueryBuilder("KA_KASSEN");
                qu.addCondition("nr", "=", this.number);
                // Excluding the own uuid lets an already stored register keep its number when it
                // is saved again; a new register has no uuid yet and is compared with all rows.
                if(this.uuid != null) qu.addCondition("uuid", "!=", this.uuid);
                String sql = qu.build();
                existing = (CashRegister) load(FirebirdDbConf.class, sql, CashRegister.class, status);
            }
            // A failed lookup shows up as an error in status; uniqueness is then unknown, so the
            // number is rejected.
            if(status.hasErrors()) {
                status.addError("Prüfung, ob Kassen-Nr. bereits vergeben ist, kann nicht durchgeführt werden");
                return(false);
            }
            if(existing != null) {
                status.addError("Eine Kasse mit der Nr. ist bereits vorhanden");
                return(false);
            }
        }
        return(true);
    }

    public final String getNumberText()
    {
        // Test registers return TEST before the number is read, so their unset number is not
        // shown.
        if(this.testRegister) return("TEST");
        return(TC.toString(this.number));
    }

}
