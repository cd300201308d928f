/*
 * Exports billing documents to DATEV. Each invoice or credit note is turned into invoice XML by
 * DatevInvoiceMapper and described by archive XML from DatevArchiveInvoice. Unless skipZip is set,
 * each one is also rendered to PDF and packed with both XMLs into its own zip under a timestamped
 * folder. The outcome for each document goes into a DatevLog entry, which callers read through
 * getLogs after export. The shared mapper and the name counter keep state, so repeated export
 * calls on one instance continue the same numbering.
 */
package newmod.datev;

import Control.AppConfig;

import app.billing.Document2;
import app.invoice.InvoiceDocuments;

import datev.create.DatevArchiveInvoice;
import datev.create.DatevInvoice;
import datev.create.DatevLog;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;

import system.status.Status;
import system.status.StatusItem;
import system.tools.TCal;
import system.tools.TFiles;
import system.tools.TString;
import system.tools.TZip;
import system.ui.wait.WaitTask;

public final class DatevInvoiceExport {

    /**
     * Counts how often each document number has been seen by this instance so that repeated
     * numbers get distinct file names; it is never reset between export calls.
     */
    private final HashMap<String, Integer> nameCounts = new HashMap();
    private final DatevInvoiceMapper invoiceMapper = new DatevInvoiceMapper();
    private final DatevArchiveInvoice archiveInvoice = new DatevArchiveInvoice();
    private final ArrayList<DatevLog> logs = new ArrayList();
    private final WaitTask waitTask;
    private final boolean skipZip;
    private final Path outputDir;
    private final File sourceFile;

    public final ArrayList<DatevLog> getLogs() {
        return logs;
    }

    public final Path getOutputDir() {
        return outputDir;
    }

    public DatevInvoiceExport(boolean skipZip, File sourceFile, WaitTask waitTask) {
        this.waitTask = waitTask;
        this.sourceFile = sourceFile;
        // The folder name is the construction time as an SQL-style string with characters illegal
        // in file names removed, giving one subfolder per instance under Rechnungen in the
        // configured DATEV path.
        String dateTimeString = TFiles.removeIllegalCharacters(TCal.toStringSql(LocalDateTime.now()));
        outputDir = Paths.get(AppConfig.getDatevExportPath()).resolve("Rechnungen").resolve(dateTimeString);
        this.skipZip = skipZip;
    }

    public final boolean export(ArrayList<Document2> docs, DatevOwnDataImpl ownData, Status status) {
        // The mapper must accept the own company data first; otherwise nothing is exported and no
        // logs are created.
        if (!invoiceMapper.setOwnData(ownData, status)) {
            return false;
        }
        // With skipZip no files are written, so the output folder is only required, and created,
        // when zips will be built.
        if (!skipZip
                && !TFiles.existDirectory(outputDir, true, status)) {
            status.addError(new StatusItem(null,
                    "Ordner für DATEV-Export konnte nicht erstellt werden",
                    String.valueOf(outputDir), null));
            return false;
        }
        int i = 0;
        int max = docs.size();
        for (Document2 doc : docs) {
            // Progress is reported before each document, so it runs from 0 to max-1 of max.
            waitTask.updateProgress(i++, max);
            waitTask.updateMessage("DATEV-Export läuft " + doc.toString());
            DatevLog log;

            // only invoices (1) and credit notes (6, 7) are exported
            if ((doc.docType != 1)
                    && (doc.docType != 6)
                    && (doc.docType != 7)) {
                status.addInfo(doc.getDocumentLabel() + " " + doc.number + " übersprungen");
                continue;
            }

            // Only documents of an exported type get a log; skipped ones leave a note in the
            // caller's status instead.
            log = new DatevLog(doc.id, skipZip);
            logs.add(log);

            String docName = doc.number;
            String usedName;
            if (doc.docType == 1) {
                invoiceMapper.setType(DatevInvoice.Type.rechnung);
                usedName = docName;
            } else if (doc.docType == 7) {
                invoiceMapper.setType(DatevInvoice.Type.gutschriftKorrektur);
                usedName = docName;
            } else if (doc.docType == 6) {
                invoiceMapper.setType(DatevInvoice.Type.gutschriftGesetzl);
                usedName = docName;
            } else {
                continue;
            }
            // log.number keeps the plain document number while usedName may gain a suffix: the
            // first R-10 stays R-10 and the second becomes R-10 (2), which keeps the zip, XML and
            // PDF names unique.
            log.number = usedName;
            int nameCount = nameCounts.getOrDefault(usedName, 0) + 1;
            nameCounts.put(usedName, nameCount);
            usedName = nameCount > 1
                    ? usedName + " (" + nameCount + ")"
                    : usedName;

            // Each document gets its own Status, stored in its log, so a failure here skips only
            // this document and export still returns true.
            Status status1 = new Status();
            log.setStatus(status1);
            log.name = doc.getRecipientName();
            log.total = doc.finalAmount;
            log.date = TCal.toLocalDate(doc.date);

            String xml = invoiceMapper.createXML(doc, status1);
            if (!TString.isSet(xml)
                    || !status1.hasNoErrors()) {
                continue;
            }
            log.setXmlCreated();
            String archiveFileName = usedName + ".pdf";
            ArrayList<String> archiveFileNames = new ArrayList();
            archiveFileNames.add(archiveFileName);
            // The archive XML names usedName.xml and the PDF file name, and these must match the
            // entry names written into the zip below.
            String archiveXml = archiveInvoice.getXML(ownData, usedName + ".xml", archiveFileNames, status1);
            if (!TString.isSet(archiveXml)
                    || !status1.hasNoErrors()) {
                continue;
            }
            log.setArchiveXmlCreated();

            // In this mode only XML generation is run; no PDF or zip is produced.
            if (skipZip) {
                continue;
            }
            File file = InvoiceDocuments.createDocumentFile(doc, sourceFile, false);
            if (file == null) {
                status1.addError("PDF kann nicht erstellt werden");
                continue;
            }
            log.setPdfCreated();

            // Each zip holds three entries: the invoice XML as usedName.xml, the archive XML as
            // document.xml and the PDF under archiveFileName. Any failed step records a message
            // and leaves this document without the zip flags.
            Path zipPath = outputDir.resolve(usedName + ".zip");
            TZip zip = new TZip(zipPath);
            if (!zip.open(true, status1)
                    || status1.hasErrors()) {
                log.setErrorMessage("Zip-Archiv kann nicht erstellt werden");
                continue;
            }
            if (!zip.write(xml, Paths.get(usedName + ".xml"), true, status1)) {
                log.setErrorMessage("XML-Datei kann nicht in Zip-Archiv geschrieben werden");
                continue;
            }
            if (!zip.write(archiveXml, Paths.get("document.xml"), true, status1)) {
                log.setErrorMessage("Archiv-XML-Datei kann nicht in Zip-Archiv geschrieben werden");
                continue;
            }
            if (!zip.write(file.toPath(), Paths.get(archiveFileName), true, status1)) {
                log.setErrorMessage("Beleg-PDF kann nicht in Zip-Archiv geschrieben werden");
                continue;
            }
            if (!zip.close(status1)
                    || status1.hasErrors()) {
                log.setErrorMessage("Zip-Archiv kann nicht abgeschlossen werden");
                continue;
            }
            log.setZipCreated();
            log.setZipFile(zipPath);
        }
        return true;
    }
}
