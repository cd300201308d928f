/*
 * One party of an invoice, written under an element name chosen by the caller, so the same class
 * serves as both invoice_party and supplier_party.
 */
package datev.invoice;

import datev.create.DatevXml;

import org.w3c.dom.Element;

/** Beteiligter einer DATEV-Rechnung (invoice_party / supplier_party): Anschrift und USt-IdNr. bzw. Steuer-Nr. */
public class InvoiceIssuer {

    private String vatId;
    private String taxNo;
    private Address address;

    public void setVatId(String vatId) {
        this.vatId = vatId;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * The address element is nested inside the party element; address must be set before write,
     * since it is used without a null check.
     */
    void write(DatevXml x, Element parent, String elementName) {
        Element e = x.add(parent, elementName, "vat_id", vatId, "tax_no", taxNo);
        address.write(x, e);
    }
}
