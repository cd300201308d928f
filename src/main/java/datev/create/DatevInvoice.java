package datev.create;

import datev.invoice.Address;
import datev.invoice.Invoice;
import datev.invoice.InvoiceIssuer;

import org.w3c.dom.Element;

import system.status.Status;
import system.tools.TString;

/**
 * Erzeugt die XML-Rechnungsdatei im DATEV-Format "invoice" (Belegsatz v050) einer Ausgangsrechnung;
 * die Unterklasse füllt Kopf, Kunde, Positionen und Summen in {@link #addData}, Rechnungssteller ist die eigene Firma.
 */
public abstract class DatevInvoice extends DatevCreator {

    private static final String NS = "http://xml.datev.de/bedi/tps/invoice/v050";

    /** Rechnungsarten; Gutschriften werden mit negativen Beträgen übergeben */
    public enum Type {
        rechnung, gutschriftKorrektur, gutschriftGesetzl
    }

    protected Type type = Type.rechnung;

    public final void setType(Type type) {
        this.type = type;
    }

    /** Rechnungsart im Wortlaut des Formats (Attribut invoice_type) */
    protected final String getInvoiceTypeString() {
        switch (type) {
            case gutschriftKorrektur:
                return "Gutschrift/Rechnungskorrektur";
            case gutschriftGesetzl:
                return "Gutschrift § 14 UStG";
            default:
                return "Rechnung";
        }
    }

    /** Überträgt den Beleg <code>data</code> in <code>ds</code>; <code>false</code> bei Fehlern (in <code>status</code>). */
    protected abstract boolean addData(Invoice ds, Object data, Status status);

    /** Die XML-Datei des Belegs als Text; <code>null</code>, wenn Daten fehlen (Fehler in <code>status</code>). */
    public final String createXML(Object data, Status status) {
        Invoice ds = new Invoice();
        if (!addData(ds, data, status) || status.hasErrors()) {
            return null;
        }
        InvoiceIssuer party = ds.getInvoiceParty();
        if (ds.getInvoiceInfo() == null || party == null || ds.getInvoiceItemList().isEmpty() || ds.getTotalAmount() == null) {
            status.addError("Rechnungsdaten unvollständig (Kopf, Kunde, Positionen oder Summen fehlen)");
            return null;
        }
        if (TString.isEmpty(party.getAddress().getZip()) || TString.isEmpty(party.getAddress().getCity())) {
            status.addError("PLZ und Ort des Rechnungsempfängers fehlen");
            return null;
        }
        ds.setSupplierParty(createOwnParty());

        DatevXml x = new DatevXml(NS, "Belegverwaltung_online_invoice_v050.xsd", "invoice");
        Element root = x.setAttributes(x.getRoot(), "description", "DATEV Import invoices", "version", "5.0",
                "generator_info", DatevFormats.cut(ownData.ownName, 40),
                "generating_system", DatevFormats.cut(ownData.generatingSystem, 40), "xml_data", XML_DATA);
        ds.write(x, root);
        return x.toXml(status);
    }

    /** Die eigene Firma als Rechnungssteller */
    private InvoiceIssuer createOwnParty() {
        InvoiceIssuer own = new InvoiceIssuer();
        own.setVatId(TString.isSet(ownData.vatIdNum) ? ownData.vatIdNum : null);
        own.setTaxNo(TString.isSet(ownData.taxNum) ? ownData.taxNum : null);
        Address a = new Address();
        a.setName(ownData.ownName);
        a.setStreet(TString.isSet(ownData.street) ? ownData.street : null);
        a.setZip(ownData.postCode);
        a.setCity(ownData.city);
        a.setCountry(ownData.countryCode);
        a.setEmail(TString.isSet(ownData.email) ? ownData.email : null);
        own.setAddress(a);
        return own;
    }
}
