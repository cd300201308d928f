/*
 * The amount of one invoice line, held as preformatted strings: net and gross line total, tax
 * amount, rate and currency. All of them are written as attributes of one price_line_amount
 * element beneath the item.
 */
package datev.invoice;

import datev.create.DatevXml;

import org.w3c.dom.Element;

/** Zeilenbetrag einer Rechnungsposition (Element price_line_amount): netto oder brutto, Steuersatz, Währung. */
public class PriceLineAmount {

    private String netPriceLineAmount;
    private String grossPriceLineAmount;
    private String taxAmount;
    private String tax;
    private String currency;

    public void setNetPriceLineAmount(String netPriceLineAmount) {
        this.netPriceLineAmount = netPriceLineAmount;
    }

    public void setGrossPriceLineAmount(String grossPriceLineAmount) {
        this.grossPriceLineAmount = grossPriceLineAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    /** Steuersatz in Prozent, z.B. "19.00" */
    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    void write(DatevXml x, Element parent) {
        // Values are written exactly as set, with no rounding and no check that they agree. For
        // example, net 100.00 at 19.00 percent needs the caller to supply gross 119.00 and tax
        // amount 19.00 itself.
        x.add(parent, "price_line_amount", "net_price_line_amount", netPriceLineAmount,
                "gross_price_line_amount", grossPriceLineAmount, "tax_amount", taxAmount, "tax", tax, "currency", currency);
    }
}
