/*
 * One per-rate subtotal of an invoice, kept as strings and written as attributes of a tax_line
 * element; TotalAmount writes each of its tax lines under its own total_amount element.
 */
package datev.invoice;

import datev.create.DatevXml;

import org.w3c.dom.Element;

/** Summe der Rechnung je Steuersatz (Element tax_line). */
public class TaxLine {

    private String netPriceLineAmount;
    private String grossPriceLineAmount;
    private String tax;
    private String taxAmount;
    private String currency;

    public void setNetPriceLineAmount(String netPriceLineAmount) {
        this.netPriceLineAmount = netPriceLineAmount;
    }

    public void setGrossPriceLineAmount(String grossPriceLineAmount) {
        this.grossPriceLineAmount = grossPriceLineAmount;
    }

    /** Steuersatz in Prozent, z.B. "7.00" */
    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    void write(DatevXml x, Element parent) {
        // Strings are passed as set. Nothing here checks that the tax lines add up to the totals,
        // e.g. 7.00 percent lines of 50.00 and 30.00 net need a net total that includes 80.00.
        x.add(parent, "tax_line", "net_price_line_amount", netPriceLineAmount,
                "gross_price_line_amount", grossPriceLineAmount, "tax", tax, "tax_amount", taxAmount, "currency", currency);
    }
}
