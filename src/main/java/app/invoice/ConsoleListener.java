/*
 * Runs as the task of a progress dialog when a batch of documents is printed. For each document
 * id, it loads the document and renders its print file with the given template or the document's
 * default template. Each created file goes into the caller's list, and its label and final amount
 * are added to the caller's totals. The caller reads both once the task has ended.
 */
package app.invoice;

import Tools.dialogs.ProgressDialog;
import Tools.files.TotalsCounter;

import app.billing.Document2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

/** Aufgabe des Fortschrittsdialogs beim Sammeldruck: erzeugt die Druckdateien eines Pakets von Belegen. */
final class ConsoleListener implements ActionListener {

    /**
     * The ids are cast to Integer one by one, so the list must hold only Integer values.
     */
    private final ArrayList documentIds;
    private final TotalsCounter totals;
    private final ProgressDialog progress;
    private final File templateFile;
    private final ArrayList files;

    /**
     * @param files nimmt die erzeugten Dateien auf
     * @param templateFile Vorlage; ohne Vorlage gilt die Standardvorlage des Belegs
     */
    ConsoleListener(ArrayList documentIds, TotalsCounter totals, ProgressDialog progress, File templateFile, ArrayList files) {
        this.documentIds = documentIds;
        this.totals = totals;
        this.progress = progress;
        this.templateFile = templateFile;
        this.files = files;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        for (Object id : documentIds) {
            // Cancelling is checked before each document; files created up to that point stay in
            // `files`.
            if (progress.isCancelled()) break;
            Document2 doc = Document2.findById((Integer) id);
            if (doc != null) {
                progress.setStatus(doc.toString());
                // Without a shared template, each document uses its own default template.
                File template = templateFile != null ? templateFile : InvoiceDocuments.defaultTemplate(doc);
                File file = InvoiceDocuments.createDocument(doc, template, false, false);
                if (file != null) {
                    files.add(file);
                    // Only documents whose file was actually created are counted in the totals.
                    totals.add(doc.getDocumentLabel(), doc.finalAmount, false);
                }
            }
            // The progress advances for missing documents too, so the bar always reaches its
            // maximum.
            progress.step();
        }
        progress.setVisible(false);
    }
}
