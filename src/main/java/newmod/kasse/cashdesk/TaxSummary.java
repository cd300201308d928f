/*
 * Holds net, tax and gross amounts for one tax rate. It serves either as a row of ka_summen
 * belonging to a transaction or as an in-memory total that accumulate builds up in the report
 * classes.
 */
package newmod.kasse.cashdesk;

import i.firebird.FirebirdDbConf;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;

import system.db.Conn;
import system.db.DbObjectUuid;
import system.status.Status;
import system.tools.TMath;

public class TaxSummary extends DbObjectUuid {

    //***********
    // fields *
    //***********
    public UUID voucherUuid;
    public int type;
    public BigDecimal net;
    public BigDecimal taxRate;
    public BigDecimal tax;
    public BigDecimal gross;

    // **********
    // DB-Access
    // **********
    protected void getValues(Conn r, Status status)
    {
        this.voucherUuid = r.resUUID("uuid_vorgang");
        this.type = r.resInt("typ");
        this.net = r.resBigDecimal("netto");
        this.taxRate = r.resBigDecimal("steuersatz");
        this.tax = r.resBigDecimal("steuer");
        this.gross = r.resBigDecimal("brutto");
    }

    protected String getTableName()
    {
        return("ka_summen");
    }

    protected void addValues()
    {
        add("uuid_vorgang", this.voucherUuid);
        add("typ", this.type);
        add("netto", this.net);
        add("steuersatz", this.taxRate);
        add("steuer", this.tax);
        add("brutto", this.gross);
    }

    /**
     * A null voucher uuid returns null; otherwise the rows of that transaction are loaded in
     * ascending tax rate order.
     */
    public static ArrayList loadByVoucher(UUID voucherUuid, Status status)
    {
        if(voucherUuid == null) return null;
        String sql = "SELECT * FROM ka_summen WHERE uuid_vorgang='" + voucherUuid + "' ORDER BY steuersatz ASC";
        return(TaxSummary.loadList(FirebirdDbConf.class, sql, TaxSummary.class, status));
    }

    /**
     * Adds the other summary's gross, tax and net into this one and ignores a null argument;
     * taxRate, type and voucherUuid stay unchanged.
     */
    public final void accumulate(TaxSummary other)
    {
        if(other == null) return;
        this.gross = TMath.add(this.gross, other.gross, false);
        this.tax = TMath.add(this.tax, other.tax, false);
        this.net = TMath.add(this.net, other.net, false);
    }

}
