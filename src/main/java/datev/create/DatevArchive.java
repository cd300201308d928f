package datev.create;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.w3c.dom.Element;

import system.status.Status;

/**
 * Erzeugt die Steuerdatei document.xml eines DATEV-Belegarchivs (Format "archive" v06.0), die die
 * Datendatei und die Belegdateien (PDF) eines ZIP-Archivs zu einem Dokument verbindet.
 */
public abstract class DatevArchive {

    private static final String NS = "http://xml.datev.de/bedi/tps/document/v06.0";

    /** Beschreibung im Kopf, z.B. "Rechnungsdaten" */
    protected abstract String getDescription();

    /** Fügt die Beschreibung der Datendatei <code>xmlName</code> als extension-Element in <code>document</code> ein. */
    protected abstract void addDataExtension(DatevXml x, Element document, String xmlName);

    /**
     * @param xmlName   Name der Datendatei im Archiv
     * @param fileNames Namen der Belegdateien (z.B. PDF) im Archiv
     * @return Inhalt von document.xml; <code>null</code> bei Fehlern (in <code>status</code>)
     */
    public final String getXML(DatevOwnData ownData, String xmlName, ArrayList<String> fileNames, Status status) {
        if (ownData == null || !ownData.isValid()) {
            status.addError("Eigene Daten für den DATEV-Export fehlen oder sind ungültig");
            return null;
        }
        DatevXml x = new DatevXml(NS, "Document_v060.xsd", "archive");
        Element root = x.setAttributes(x.getRoot(), "version", "6.0",
                "generatingSystem", DatevFormats.cut(ownData.generatingSystem, 40));
        Element header = x.add(root, "header");
        x.addText(header, "date", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        x.addText(header, "description", getDescription());
        if (ownData.consultantNumber > 0) {
            x.addText(header, "consultantNumber", String.valueOf(ownData.consultantNumber));
        }
        if (ownData.clientNumber > 0) {
            x.addText(header, "clientNumber", String.valueOf(ownData.clientNumber));
        }
        Element document = x.add(x.add(root, "content"), "document");
        addDataExtension(x, document, xmlName);
        for (String fileName : fileNames) {
            Element file = x.add(document, "extension", "name", fileName);
            x.setType(file, "File");
        }
        return x.toXml(status);
    }
}
