package datev.create;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;

import system.status.Status;

/** Protokoll eines exportierten Belegs: welche Schritte (XML, document.xml, PDF, ZIP) gelungen sind und welche Fehler auftraten. */
public final class DatevLog {

    /** Schlüssel des Belegs (Dokument-ID bzw. UUID des Kassenvorgangs) */
    private final Object id;
    /** Test-Lauf: es werden keine Dateien geschrieben, fertig ist der Beleg mit den XML-Daten */
    private final boolean testRun;
    public String number;
    public String name;
    public BigDecimal total;
    public LocalDate date;
    private Status status;
    private boolean xmlCreated;
    private boolean archiveXmlCreated;
    private boolean pdfCreated;
    private boolean zipCreated;
    private String errorMessage;
    private Path zipFile;

    public DatevLog(Object id, boolean testRun) {
        this.id = id;
        this.testRun = testRun;
    }

    /** Status, in den die Schritte des Belegs ihre Meldungen schreiben */
    public void setStatus(Status status) {
        this.status = status;
    }

    public void setXmlCreated() {
        xmlCreated = true;
    }

    public void setArchiveXmlCreated() {
        archiveXmlCreated = true;
    }

    public void setPdfCreated() {
        pdfCreated = true;
    }

    public void setZipCreated() {
        zipCreated = true;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setZipFile(Path zipFile) {
        this.zipFile = zipFile;
    }

    public Path getZipFile() {
        return zipFile;
    }

    /** <code>true</code>, wenn alle Schritte des Laufs gelungen sind */
    public boolean isOk() {
        boolean dataOk = xmlCreated && archiveXmlCreated && errorMessage == null && (status == null || status.hasNoErrors());
        return testRun ? dataOk : dataOk && pdfCreated && zipCreated;
    }

    /** Ergebnis in Worten, z.B. "exportiert" oder "Fehler: PDF fehlt" */
    public String getResultText() {
        if (isOk()) {
            return testRun ? "gültig" : "exportiert";
        }
        if (errorMessage != null) {
            return "Fehler: " + errorMessage;
        }
        if (!xmlCreated) {
            return "Fehler: Rechnungs-/Buchungsdaten ungültig";
        }
        if (!archiveXmlCreated) {
            return "Fehler: document.xml nicht erstellt";
        }
        return pdfCreated ? "Fehler: Zip-Archiv nicht erstellt" : "Fehler: Beleg-PDF nicht erstellt";
    }

    /** Meldungen der Schritte (Fehler, Warnungen, Hinweise), leer wenn keine */
    public String getDetails() {
        return status == null ? "" : status.getString();
    }
}
