package datev.invoice;

import datev.create.DatevXml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** Inhalt einer DATEV-Rechnungsdatei (Format "invoice" v050): Kopf, Rechnungsempfänger, Rechnungssteller, Positionen, Summen. */
public class Invoice {

    private InvoiceInfo invoiceInfo;
    private InvoiceIssuer invoiceParty;
    private InvoiceIssuer supplierParty;
    private final List<InvoiceItemList> invoiceItemList = new ArrayList<>();
    private TotalAmount totalAmount;

    public InvoiceInfo getInvoiceInfo() {
        return invoiceInfo;
    }

    public void setInvoiceInfo(InvoiceInfo invoiceInfo) {
        this.invoiceInfo = invoiceInfo;
    }

    public InvoiceIssuer getInvoiceParty() {
        return invoiceParty;
    }

    /** Geschäftspartner der Rechnung (bei Ausgangsrechnungen der Kunde) */
    public void setInvoiceParty(InvoiceIssuer invoiceParty) {
        this.invoiceParty = invoiceParty;
    }

    /** Lieferant/Leistender (bei Ausgangsrechnungen die eigene Firma) */
    public void setSupplierParty(InvoiceIssuer supplierParty) {
        this.supplierParty = supplierParty;
    }

    /** Die Positionen (veränderbare Liste) */
    public List<InvoiceItemList> getInvoiceItemList() {
        return invoiceItemList;
    }

    public TotalAmount getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(TotalAmount totalAmount) {
        this.totalAmount = totalAmount;
    }

    /** Schreibt die Kind-Elemente in der Reihenfolge des Schemas unter das Wurzel-Element. */
    public void write(DatevXml x, Element root) {
        invoiceInfo.write(x, root);
        invoiceParty.write(x, root, "invoice_party");
        supplierParty.write(x, root, "supplier_party");
        for (InvoiceItemList item : invoiceItemList) {
            item.write(x, root);
        }
        totalAmount.write(x, root);
    }
}
