/*
 * Turns one cash transaction into a consolidated ledger entry for the DatevLedger base. A header
 * carries the date, total amount, currency and receipt number, and one cash ledger line is added
 * per tax summary of the transaction.
 */
package newmod.datev;

import app.billing.Document2;
import datev.create.DatevFormats;
import datev.create.DatevLedger;
import datev.ledger.CashLedger;
import datev.ledger.LedgerImport;
import newmod.kasse.cashdesk.CashTransaction;
import newmod.kasse.cashdesk.TaxSummary;

import java.text.DecimalFormat;
import java.util.ArrayList;

import system.status.Status;
import system.tools.TCal;
import system.tools.TList;
import system.tools.TString;

public final class DatevLedgerExporter extends DatevLedger {

    @Override
    protected final boolean addData(LedgerImport le, Object data, Status status) {
        // The base passes each data item as Object, so items must be CashTransaction instances or
        // this cast fails.
        final CashTransaction transaction = (CashTransaction) data;
        final DecimalFormat df = DatevFormats.getDeci2();
        
        final LedgerImport.Consolidate consolidate = new LedgerImport.Consolidate();
        consolidate.setConsolidatedDate(TCal.toStringSql(transaction.timestamp.toLocalDate()));
        consolidate.setConsolidatedAmount(numToString(transaction.totalAmount, false, df));
        consolidate.setConsolidatedCurrencyCode(ownData.currencyCode);
        consolidate.setConsolidatedInvoiceId(transaction.buildReceiptNumber(status));
        
        // Stops without setting the consolidate when no sums load or loading reported errors, so
        // the entry is rejected as a whole.
        final ArrayList<TaxSummary> sums = transaction.loadSums(status);
        if (TList.isEmpty(sums) || status.hasErrors()) {
            status.addError("Keine Summe(n) verfügbar");
            return false;
        }
        
        // A transaction with sums at two tax rates yields two lines under one header, each with
        // that rate's gross amount and rate, while the header keeps the full total.
        for (TaxSummary sum : sums) {
            final CashLedger cashLedger = new CashLedger();
            cashLedger.setCurrencyCode(ownData.currencyCode);
            final Document2 document = transaction.getInvoice();
            // With a linked invoice, the line carries its number as the invoice id and in the
            // booking text; otherwise a generic cash-sale text is used and no invoice id is set.
            if (document != null) {
                cashLedger.setInvoiceId(document.number);
                cashLedger.setBookingText(TString.concat("Barzahlung Rechnung", " ", document.number, null));
            } else {
                cashLedger.setBookingText("Kassiervorgang / Barverkauf");
            }
            cashLedger.setDate(TCal.toStringSql(transaction.timestamp.toLocalDate()));
            cashLedger.setAmount(numToString(sum.gross, false, df));
            cashLedger.setTax(numToString(sum.taxRate, false, df));
            consolidate.getCashLedger().add(cashLedger);
        }
        
        le.setConsolidate(consolidate);
        return true;
    }
}
