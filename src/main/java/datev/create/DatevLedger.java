package datev.create;

import datev.ledger.LedgerImport;

import org.w3c.dom.Element;

import system.status.Status;

/**
 * Erzeugt die XML-Buchungsdatendatei im DATEV-Format "LedgerImport" (v060), hier für das Kassenbuch;
 * die Unterklasse füllt den Beleg und seine Zeilen in {@link #addData}.
 */
public abstract class DatevLedger extends DatevCreator {

    private static final String NS = "http://xml.datev.de/bedi/tps/ledger/v060";

    /** Überträgt den Vorgang <code>data</code> in <code>le</code>; <code>false</code> bei Fehlern (in <code>status</code>). */
    protected abstract boolean addData(LedgerImport le, Object data, Status status);

    /** Die XML-Datei des Vorgangs als Text; <code>null</code>, wenn Daten fehlen (Fehler in <code>status</code>). */
    public final String createXML(Object data, Status status) {
        LedgerImport le = new LedgerImport();
        if (!addData(le, data, status) || status.hasErrors()) {
            return null;
        }
        if (le.getConsolidate() == null || le.getConsolidate().getCashLedger().isEmpty()) {
            status.addError("Keine Buchungszeilen vorhanden");
            return null;
        }
        DatevXml x = new DatevXml(NS, "Belegverwaltung_online_ledger_import_v060.xsd", "LedgerImport");
        Element root = x.setAttributes(x.getRoot(), "version", "6.0",
                "generator_info", DatevFormats.cut(ownData.ownName, 40),
                "generating_system", DatevFormats.cut(ownData.generatingSystem, 40), "xml_data", XML_DATA);
        le.write(x, root);
        return x.toXml(status);
    }
}
