/*
 * Content of a ledger import: one Consolidate holding header values and a mutable list of
 * CashLedger lines. write emits the header values as attributes of a consolidate element, then
 * each line as its child. DatevLedger.createXML checks that the consolidate exists and has at
 * least one line before calling write.
 */
package datev.ledger;

import datev.create.DatevXml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** Inhalt einer DATEV-Buchungsdatendatei (Format "LedgerImport"): ein zusammengefasster Beleg mit seinen Buchungszeilen. */
public class LedgerImport {

    /**
     * Null until setConsolidate is called; write uses it without a null check.
     */
    private Consolidate consolidate;

    public Consolidate getConsolidate() {
        return consolidate;
    }

    public void setConsolidate(Consolidate consolidate) {
        this.consolidate = consolidate;
    }

    /** Schreibt das Element consolidate unter das Wurzel-Element. */
    public void write(DatevXml x, Element root) {
        // The private fields of the nested Consolidate are read directly, which Java allows within
        // the enclosing class, so Consolidate needs no getters for them.
        Element e = x.add(root, "consolidate", "consolidatedAmount", consolidate.consolidatedAmount,
                "consolidatedDate", consolidate.consolidatedDate, "consolidatedInvoiceId", consolidate.consolidatedInvoiceId,
                "consolidatedCurrencyCode", consolidate.consolidatedCurrencyCode);
        for (CashLedger line : consolidate.cashLedger) {
            line.write(x, e);
        }
    }

    /** Ein Beleg (Element consolidate): Gesamtbetrag, Datum, Beleg-Nr., Währung und die Buchungszeilen. */
    public static class Consolidate {

        private String consolidatedAmount;
        private String consolidatedDate;
        private String consolidatedInvoiceId;
        private String consolidatedCurrencyCode;
        /**
         * Created empty and final; getCashLedger hands out this live list, so callers add lines to
         * it directly.
         */
        private final List<CashLedger> cashLedger = new ArrayList<>();

        /** Summe der Buchungszeilen */
        public void setConsolidatedAmount(String consolidatedAmount) {
            this.consolidatedAmount = consolidatedAmount;
        }

        /** Datum im Format JJJJ-MM-TT */
        public void setConsolidatedDate(String consolidatedDate) {
            this.consolidatedDate = consolidatedDate;
        }

        public void setConsolidatedInvoiceId(String consolidatedInvoiceId) {
            this.consolidatedInvoiceId = consolidatedInvoiceId;
        }

        public void setConsolidatedCurrencyCode(String consolidatedCurrencyCode) {
            this.consolidatedCurrencyCode = consolidatedCurrencyCode;
        }

        /** Die Kassenbuch-Zeilen (veränderbare Liste) */
        public List<CashLedger> getCashLedger() {
            return cashLedger;
        }
    }
}
