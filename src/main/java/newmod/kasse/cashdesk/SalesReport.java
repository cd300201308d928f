/*
 * Aggregates the stored tax sums of cash transactions per day or per month and per tax rate, for a
 * chosen set of registers and a date range. A caller sets the registers and the period, calls
 * load, and then reads the PeriodSummary objects, the sorted tax rates, or totals from
 * summarizeForRate and summarizeAll. load runs one grouped query joining KA_KASSEN, ka_vorgaenge
 * and ka_summen. It turns each result row into a TaxSummary and adds it to the PeriodSummary of
 * that row's day or month.
 */
package newmod.kasse.cashdesk;

import i.firebird.FirebirdDbConf;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import system.db.Conn;
import system.db.DbConf.DbType;
import system.db.Dbcp;
import system.sql.Column;
import system.sql.CondInList;
import system.sql.Condition;
import system.sql.Conditions;
import system.sql.SingleCondition;
import system.sql.SqlQuery;
import system.sql.Table;
import system.status.Status;
import system.tools.TCal;
import system.tools.TList;
import system.tools.TString;

/**
 *  Bundles info about all sales in a certain period. Useful
 * for tax report etc.
 */
public final class SalesReport {

    /**
     * Keys are LocalDate when byDay is set and YearMonth otherwise; being a HashMap, it returns
     * getPeriods in no fixed order.
     */
    private final HashMap<Temporal, PeriodSummary> periodMap = new HashMap<>();
    /**
     * Holds each distinct tax rate met during load, sorted ascending once loading ends;
     * summarizeAll iterates over exactly these rates.
     */
    private final ArrayList<BigDecimal> taxRates = new ArrayList<>();

    //***********
    // fields *
    //***********
    private LocalDate fromDate;
    private LocalDate toDate;
    private final boolean byDay;
    private final boolean withReturns;
    /**
     * Elements are CashRegister objects; their uuids restrict the query, and their toString gives
     * getRegistersText.
     */
    private ArrayList registers;

    public final void setRegisters(ArrayList registers)
    {
        this.registers = registers;
    }

    public SalesReport(boolean byDay, boolean withReturns)
    {
        this.withReturns = withReturns;
        this.byDay = byDay;
    }

    public final Collection<PeriodSummary> getPeriods()
    {
        return(this.periodMap.values());
    }

    public final ArrayList<BigDecimal> getTaxRates()
    {
        return(this.taxRates);
    }

    public final void setPeriod(LocalDate fromDate, LocalDate toDate)
    {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public final void load(Status status)
    {
        // Argumentprüfung
        if(TList.isEmpty(this.registers)) {
            // Without registers no query is run, and the report stays empty.
            status.addError("Keine Kassen ausgewählt");
            return;
        }

        // SQL zusammenstellen
        SqlQuery qu = new SqlQuery(DbType.Firebird);
        qu.add(new Table("KA_KASSEN", "ka"));
        qu.add(new Table("ka_vorgaenge", "vo"));
        qu.add(new Table("ka_summen", "su"));
        qu.add(new Column(null, "count(vo.uuid)", "anz"));
        // The grouping value is named zp in both cases. Per month it is the year, a hyphen and a
        // two-digit month: month 3 plus 100 is 103, and the two characters from position 2 give
        // 03, a form that YearMonth.parse reads back below.
        if(this.byDay)
            qu.add(new Column(null, "cast(vo.zeitpunkt as date)", "zp")); // nach Tag gruppieren
        else {
            // nach Jahr und Monat gruppieren
            qu.add(new Column(null, "extract(year from zeitpunkt)"
                           + " || '-' || substring(100+ extract(month from zeitpunkt) from 2 for 2)", "zp"));
        }

        // Summen
        qu.add(new Column("su", "steuersatz", null));
        qu.add(new Column(null, "sum(su.steuer)", "sum_steuer"));
        qu.add(new Column(null, "sum(su.netto)", "sum_netto"));
        qu.add(new Column(null, "sum(su.brutto)", "sum_brutto"));

        // Conditions
        Conditions cd = new Conditions();

        // 1. Zu berücksichtigende Vorgangs-Typen
        ArrayList vgTypes = new ArrayList();
        // Sales are always counted; withReturns adds both invoice types.
        vgTypes.add(CashTransaction.typeSale);
        if(this.withReturns) {
            vgTypes.add(CashTransaction.typeInvoiceAlt);
            vgTypes.add(CashTransaction.typeInvoice);
        }
        qu.add(new CondInList("vo.typ", vgTypes));

        // 2. Bedingung auf Kassen
        ArrayList a = new ArrayList();
        for(int i = 0; i < this.registers.size(); i++) {
            CashRegister r = (CashRegister) this.registers.get(i);
            a.add(r.uuid);
        }
        cd.add(new CondInList("vo.uuid_kasse", a));
        // These two conditions join the three tables, linking each transaction to its register and
        // to its sum rows.
        cd.add(new SingleCondition("ka.uuid = vo.uuid_kasse")); // Join1
        cd.add(new SingleCondition("vo.uuid = su.uuid_vorgang")); // Join2
        cd.add(new Condition("zeitpunkt", ">=", this.fromDate));
        // The end bound is exclusive at the start of the following day, so bookings at any time on
        // toDate are included; without toDate the range is open-ended.
        if(this.toDate != null) cd.add(new Condition("zeitpunkt", "<", this.toDate.plusDays(1))); // bis Mitternacht nach dem letzten Tag abfragen
        qu.add(cd);
        // The query gives one result row per period and tax rate, in ascending period order.
        qu.setGroupBy("zp, su.steuersatz");
        qu.setOrderBy("zp asc");
        String sql = qu.getQuery();
        System.out.println(sql);

        // laden
        Conn r;
        boolean ok;
        // If no connection is obtained or the query fails, the method returns before filling
        // anything.
        if((r = Dbcp.getCon(FirebirdDbConf.class, status)) == null) return;
        if((ok = r.execQuery(sql, status)) == false) return;
        while(r.next()) {

            // ein Summen-Eintrag der gewählten Gruppierung
            Temporal period;
            if(this.byDay)
                period = r.resLocalDate("zp");
            else
                period = YearMonth.parse(r.resString("zp"));

            // auf richtige PeriodSummary aufsetzen
            // neu angelegt, wenn für den Tag / Monat noch kein Eintrag existiert
            PeriodSummary ps = (PeriodSummary) this.periodMap.get(period);
            // The first row of a day or month creates its PeriodSummary; later rows with other tax
            // rates are added to it.
            if(ps == null) {
                ps = new PeriodSummary();
                ps.setPeriod(period);
                this.periodMap.put(period, ps);
            }

            // TaxSummary-Objekt bilden und hinzufügen
            TaxSummary e = new TaxSummary();
            e.taxRate = r.resBigDecimal("steuersatz");
            if(this.taxRates.contains(e.taxRate) == false) this.taxRates.add(e.taxRate); // nur 1x pro Satz aufnehmen
            e.tax = r.resBigDecimal("sum_steuer");
            e.net = r.resBigDecimal("sum_netto");
            e.gross = r.resBigDecimal("sum_brutto");
            ps.addEntry(e);

        }

        // Liste der Steuer-Sätze soll wohlsortiert sein
        Collections.sort(this.taxRates);
    }

    /**
     * Adds up one tax rate over all periods; a period without that rate contributes the empty
     * entry that findEntry returns.
     */
    public final TaxSummary summarizeForRate(BigDecimal taxRate)
    {
        TaxSummary tsAll = new TaxSummary();
        Collection c = periodMap.values();
        for(Object item : c) {
            PeriodSummary ps = (PeriodSummary) item;
            tsAll.accumulate(ps.findEntry(taxRate));
        }
        return(tsAll);
    }

    /**
     * Sums the per-rate totals over the rates seen in load, so the result is empty until load has
     * run.
     */
    public final TaxSummary summarizeAll()
    {
        TaxSummary tsAll = new TaxSummary();
        for(BigDecimal taxRate : (ArrayList<BigDecimal>) this.taxRates) {
            tsAll.accumulate(summarizeForRate(taxRate));
        }
        return(tsAll);
    }

    public final String getPeriodText()
    {
        String tx1 = null;
        String tx2 = null;
        // Each bound contributes its text only when set, with the date in SQL form.
        if(this.fromDate != null) tx1 = "ab " + TCal.toStringSql(this.fromDate);
        if(this.toDate != null) tx2 = "bis " + TCal.toStringSql(this.toDate);
        return(TString.concat(tx1, "\t", tx2, null));
    }

    public final String getRegistersText()
    {
        return(TList.listToString(this.registers, ", ", false));
    }

}
