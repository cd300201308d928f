package datev.invoice;

import datev.create.DatevXml;

import org.w3c.dom.Element;

/** Kopf einer DATEV-Rechnung (Element invoice_info): Nummer, Datum, Leistungsdatum und Rechnungsart. */
public class InvoiceInfo {

    private String invoiceId;
    private String invoiceDate;
    private String deliveryDate;
    private String invoiceType;

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    /** Datum im Format JJJJ-MM-TT */
    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    /** Leistungsdatum im Format JJJJ-MM-TT */
    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    /** z.B. "Rechnung", "Gutschrift/Rechnungskorrektur" */
    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    void write(DatevXml x, Element parent) {
        x.add(parent, "invoice_info", "invoice_date", invoiceDate, "invoice_type", invoiceType,
                "delivery_date", deliveryDate, "invoice_id", invoiceId);
    }
}
