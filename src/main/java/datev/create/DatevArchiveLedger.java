package datev.create;

import java.time.YearMonth;

import org.w3c.dom.Element;

/** document.xml eines DATEV-Archivs mit einem Kassenbuch-Vorgang (Datendatei vom Typ "cashLedger"). */
public final class DatevArchiveLedger extends DatevArchive {

    /** Monat des Vorgangs (Eigenschaft "1" der Datendatei) */
    public YearMonth yearMonth;

    @Override
    protected String getDescription() {
        return "Kassendaten";
    }

    @Override
    protected void addDataExtension(DatevXml x, Element document, String xmlName) {
        Element data = x.add(document, "extension", "datafile", xmlName);
        x.setType(data, "cashLedger");
        if (yearMonth != null) {
            x.add(data, "property", "value", yearMonth.toString(), "key", "1");
        }
    }
}
