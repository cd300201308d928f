/*
 * Redirects the cash receipt PDF output into an already open zip archive.
 */
package newmod.datev;

import java.nio.file.Path;

import newmod.kasse.cashdesk.CashTransaction;
import newmod.kasse.pdf.CashReceiptPdf;
import system.status.Status;
import system.tools.TZip;

/**
 * Writes the receipt PDF directly into the given zip archive.
 */
final class ZipPdfCreator extends CashReceiptPdf {

    private TZip zip;
    private String pdfName;

    ZipPdfCreator(DatevLedgerExport creator, CashTransaction trx, Status status,
            TZip zip, String pdfName) {
        super(trx, status);
        this.zip = zip;
        this.pdfName = pdfName;
    }

    @Override
    public final Path getOutPath() {
        // The path lies in the zip's own file system, so it is only valid while that archive is
        // open.
        return zip.getFileSystem().getPath(pdfName);
    }
}
