package newmod.kasse.cashdesk;

import java.math.BigDecimal;
import java.time.temporal.Temporal;
import java.util.ArrayList;

import system.tools.TCal;
import system.tools.TMath;

/**
 * Summen für einen Tag oder Monat
 */
public final class PeriodSummary {

    private final ArrayList entries = new ArrayList(); // jeweils ein Eintrag pro MWSt-Satz
    private TaxSummary total; // alle Tax-Entries aufsummiert
    //***********
    // fields *
    //***********
    private Temporal period;

    /**
     * The total is built on the first call and cached. Entries added after that call are not
     * included in it.
     */
    public final TaxSummary getTotal()
    {
        if(this.total == null) {
            total = new TaxSummary();
            for(TaxSummary te : (ArrayList<TaxSummary>) this.entries) {
                total.accumulate(te);
            }
        }
        return(this.total);
    }

    public final void setPeriod(Temporal period)
    {
        this.period = period;
    }

    public final void addEntry(TaxSummary e)
    {
        this.entries.add(e);
    }

    public final Temporal getPeriod()
    {
        return(this.period);
    }

    public final String getPeriodText()
    {
        return(TCal.toString(this.period));
    }

    /**
     * Rates are compared with TMath.isEqual rather than equals, because BigDecimal.equals also
     * compares scale (7.0 and 7.00 differ).
     */
    public final TaxSummary findEntry(BigDecimal taxRate)
    {
        for(TaxSummary te : (ArrayList<TaxSummary>) this.entries) {
            if(TMath.isEqual(taxRate, te.taxRate, false)) return(te);
        }
        return(new TaxSummary()); // kein Umsatz in dieser Periode mit diesem Steuersatz: leerer Eintrag statt null

    }

}
