/*
 * One cash book line, written as a cashLedger element whose values are child text elements rather
 * than attributes, unlike the invoice classes.
 */
package datev.ledger;

import datev.create.DatevXml;

import org.w3c.dom.Element;

/** Eine Kassenbuch-Zeile (Element cashLedger): Datum, Bruttobetrag, Steuersatz, Währung, Beleg-Nr., Buchungstext. */
public class CashLedger {

    private String date;
    private String amount;
    private String tax;
    private String currencyCode;
    private String invoiceId;
    private String bookingText;

    /** Datum im Format JJJJ-MM-TT */
    public void setDate(String date) {
        this.date = date;
    }

    /** Bruttobetrag mit Vorzeichen (Einnahme positiv) */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /** Steuersatz in Prozent, z.B. "19.00" */
    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setBookingText(String bookingText) {
        this.bookingText = bookingText;
    }

    void write(DatevXml x, Element parent) {
        // Created without attributes; every field becomes its own child element below.
        Element e = x.add(parent, "cashLedger");
        // The order of these calls sets the order of the child elements in the output, so
        // reordering them changes the XML.
        x.addText(e, "date", date);
        // Amount keeps its sign as set, so an expense of 25.00 has to arrive as "-25.00".
        x.addText(e, "amount", amount);
        x.addText(e, "tax", tax);
        x.addText(e, "currencyCode", currencyCode);
        x.addText(e, "invoiceId", invoiceId);
        x.addText(e, "bookingText", bookingText);
    }
}
