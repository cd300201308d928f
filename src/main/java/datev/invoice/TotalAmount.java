/*
 * Invoice totals: a net total, two gross totals, a currency and a mutable list of per-rate TaxLine
 * objects that callers fill through getTaxLine. write emits the totals as attributes of
 * total_amount, then one tax_line child per list entry.
 */
package datev.invoice;

import datev.create.DatevXml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** Rechnungssummen (Element total_amount) mit den Summen je Steuersatz. */
public class TotalAmount {

    private String netTotalAmount;
    private String totalGrossAmountExcludingThirdPartyCollection;
    private String totalGrossAmountIncludingThirdPartyCollection;
    private String currency;
    private final List<TaxLine> taxLine = new ArrayList<>();

    public void setNetTotalAmount(String netTotalAmount) {
        this.netTotalAmount = netTotalAmount;
    }

    public void setTotalGrossAmountExcludingThirdPartyCollection(String amount) {
        this.totalGrossAmountExcludingThirdPartyCollection = amount;
    }

    public void setTotalGrossAmountIncludingThirdPartyCollection(String amount) {
        this.totalGrossAmountIncludingThirdPartyCollection = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /** Die Summen je Steuersatz (veränderbare Liste) */
    public List<TaxLine> getTaxLine() {
        // The live list is returned, so adding to it changes what write emits; an empty list
        // yields a total_amount element without tax_line children.
        return taxLine;
    }

    void write(DatevXml x, Element parent) {
        // The attribute names contain a hyphen ("third-party"), unlike the field names, so they
        // must be kept exactly as written here.
        Element e = x.add(parent, "total_amount", "net_total_amount", netTotalAmount,
                "total_gross_amount_excluding_third-party_collection", totalGrossAmountExcludingThirdPartyCollection,
                "total_gross_amount_including_third-party_collection", totalGrossAmountIncludingThirdPartyCollection,
                "currency", currency);
        // Tax lines appear in insertion order, e.g. 19.00 before 7.00 if added that way.
        for (TaxLine line : taxLine) {
            line.write(x, e);
        }
    }
}
