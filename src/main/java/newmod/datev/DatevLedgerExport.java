/*
 * Exports cash desk transactions to DATEV. DatevLedgerExporter builds the XML and
 * DatevArchiveLedger the archive XML. Unless skipZip is set, each transaction's zip also receives
 * a receipt PDF that ZipPdfCreator writes straight into the open archive. Results are kept per
 * transaction in DatevLog entries that callers read through getLogs.
 */
package newmod.datev;

import Control.AppConfig;

import datev.create.DatevArchiveLedger;
import datev.create.DatevLog;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;

import newmod.kasse.cashdesk.CashTransaction;
import newmod.kasse.pdf.CashReceiptPdf;

import system.status.Status;
import system.status.StatusItem;
import system.tools.TCal;
import system.tools.TFiles;
import system.tools.TString;
import system.tools.TZip;
import system.ui.wait.WaitTask;

public final class DatevLedgerExport {

    private final HashMap<String, Integer> nameCounts = new HashMap();
    private final DatevLedgerExporter invoiceMapper = new DatevLedgerExporter();
    private final DatevArchiveLedger archiveLedger = new DatevArchiveLedger();
    private final ArrayList<DatevLog> logs = new ArrayList();
    private final WaitTask waitTask;
    private final boolean skipZip;
    private final Path outputDir;

    public final ArrayList<DatevLog> getLogs() {
        return logs;
    }

    public final Path getOutputDir() {
        return outputDir;
    }

    public DatevLedgerExport(boolean skipZip, WaitTask waitTask) {
        this.waitTask = waitTask;
        String dateTimeString = TFiles.removeIllegalCharacters(TCal.toStringSql(LocalDateTime.now()));
        outputDir = Paths.get(AppConfig.getDatevExportPath()).resolve("Kasse").resolve(dateTimeString);
        this.skipZip = skipZip;
    }

    /**
     * Returns false only when the own data is rejected or the output folder cannot be created;
     * failures for single transactions show up only in their logs.
     */
    public final boolean export(ArrayList<CashTransaction> trxs, DatevOwnDataImpl ownData, Status status) {
        if (!invoiceMapper.setOwnData(ownData, status)) {
            return false;
        }
        if (!skipZip
                && !TFiles.existDirectory(outputDir, true, status)) {
            status.addError(new StatusItem(null,
                    "Ordner für DATEV-Export konnte nicht erstellt werden",
                    String.valueOf(outputDir), null));
            return false;
        }
        int i = 0;
        int max = trxs.size();
        for (CashTransaction trx : trxs) {
            waitTask.updateProgress(i++, max);
            waitTask.updateMessage("DATEV-Export läuft " + trx.describe(false));
            DatevLog log;

            // Deposits and withdrawals are skipped with a note in the caller's status and get no
            // log.
            if ((trx.type == CashTransaction.typeDeposit)
                    || (trx.type == CashTransaction.typeWithdrawal)) {
                status.addInfo(CashTransaction.typeName(trx.type) + " " + trx.buildReceiptNumber(status) + " übersprungen");
                continue;
            }

            log = new DatevLog(trx.uuid, skipZip);
            logs.add(log);

            Status status1 = new Status();
            // The receipt number is built into the transaction's own status, so a failure there
            // ends up in its log. It serves as the log name and number, while the file names may
            // get a (2) or (3) suffix for repeats.
            String trxNumber = trx.buildReceiptNumber(status1);
            log.name = trxNumber;
            log.number = trxNumber;
            int nameCount = nameCounts.getOrDefault(trxNumber, 0) + 1;
            nameCounts.put(trxNumber, nameCount);
            trxNumber = nameCount > 1
                    ? trxNumber + " (" + nameCount + ")"
                    : trxNumber;
            log.setStatus(status1);
            log.total = trx.totalAmount;
            log.date = trx.timestamp.toLocalDate();

            String xml = invoiceMapper.createXML(trx, status1);
            if (!TString.isSet(xml)
                    || !status1.hasNoErrors()) {
                continue;
            }
            log.setXmlCreated();
            String archiveFileName = trxNumber + ".pdf";
            ArrayList<String> archiveFileNames = new ArrayList();
            archiveFileNames.add(archiveFileName);
            // The archive builder is shared across transactions, so its year and month must be set
            // from each transaction's timestamp before getXML.
            archiveLedger.yearMonth = YearMonth.from(trx.timestamp);
            String archiveXml = archiveLedger.getXML(ownData, trxNumber + ".xml", archiveFileNames, status1);
            if (!TString.isSet(archiveXml)
                    || !status1.hasNoErrors()) {
                continue;
            }
            log.setArchiveXmlCreated();

            if (skipZip) {
                continue;
            }

            // The entries are the ledger XML under the suffixed receipt number, the archive XML as
            // document.xml and then the PDF, so the archive must stay open until the PDF is
            // written.
            Path zipPath = outputDir.resolve(trxNumber + ".zip");
            TZip zip = new TZip(zipPath);
            if (!zip.open(true, status1)
                    || status1.hasErrors()) {
                log.setErrorMessage("Zip-Archiv kann nicht erstellt werden");
                continue;
            }
            if (!zip.write(xml, Paths.get(trxNumber + ".xml"), true, status1)) {
                log.setErrorMessage("XML-Datei kann nicht in Zip-Archiv geschrieben werden");
                continue;
            }
            if (!zip.write(archiveXml, Paths.get("document.xml"), true, status1)) {
                log.setErrorMessage("Archiv-XML-Datei kann nicht in Zip-Archiv geschrieben werden");
                continue;
            }
            // A failed PDF only leaves the PDF flag unset; the zip is still closed, and it is
            // marked failed only if status1 holds errors by then.
            CashReceiptPdf creator = new ZipPdfCreator(this, trx, status1, zip, archiveFileName);
            if (creator.createPdf()) {
                log.setPdfCreated();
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
