package datev.create;

import org.w3c.dom.Element;

/** document.xml eines DATEV-Archivs mit einer Ausgangsrechnung (Datendatei vom Typ "Invoice"). */
public final class DatevArchiveInvoice extends DatevArchive {

    @Override
    protected String getDescription() {
        return "Rechnungsdaten";
    }

    @Override
    protected void addDataExtension(DatevXml x, Element document, String xmlName) {
        x.setType(x.add(document, "extension", "datafile", xmlName), "Invoice");
    }
}
