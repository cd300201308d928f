/*
 * Runs as the progress dialog task for batch mailing. For each document id, it finds the contact's
 * address, creates the PDF and sends it with the standard text of the document type plus the
 * sender's signature. After a successful send, it stamps the mail date and saves the document.
 * Failures are added as one line per document to the caller's `messages`. A final message shows
 * the sent count followed by those lines.
 */
package app.invoice;

import Tools.dialogs.ProgressDialog;

import app.actions.AppActions;
import app.billing.Document2;
import app.invoice.ui.MailTask;

import mail.MailAccount;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Aufgabe des Fortschrittsdialogs beim Sammel-Mailversand: schickt jeden Beleg als PDF an die E-Mail-Adresse
 * seines Kontakts, mit dem Standard-Betreff und -Text seines Belegtyps.
 */
final class EmailTask implements ActionListener {

    private final ProgressDialog progress;
    private final ArrayList documentIds;
    /**
     * Supplied by the caller; each skipped or failed document adds one line, which also appears in
     * the final summary.
     */
    private final StringBuilder messages;
    private final File templateFile;
    private final MailAccount sender;
    /** Standard-Texte je Belegtyp */
    private final HashMap texts;

    EmailTask(ProgressDialog progress, ArrayList documentIds, StringBuilder messages, File templateFile, MailAccount sender,
            HashMap texts) {
        this.progress = progress;
        this.documentIds = documentIds;
        this.messages = messages;
        this.templateFile = templateFile;
        this.sender = sender;
        this.texts = texts;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        int sent = 0;
        for (Object id : documentIds) {
            if (progress.isCancelled()) break;
            // The progress advances before any skip, so documents that are not found or have no
            // address still move the bar.
            progress.step();
            Document2 doc = Document2.findById((Integer) id);
            if (doc == null) continue;
            progress.setStatus(doc.toString());
            String recipient = MailTask.findRecipient(doc);
            // Without an address, no PDF is created and the document is only reported.
            if (recipient == null) {
                messages.append(doc).append(": keine E-Mail-Adresse beim Kontakt\n");
                continue;
            }
            File pdf = InvoiceDocuments.createDocumentFile(doc,
                templateFile != null ? templateFile : InvoiceDocuments.defaultTemplate(doc), false);
            if (pdf == null) {
                messages.append(doc).append(": PDF konnte nicht erstellt werden\n");
                continue;
            }
            String label = doc.getDocumentLabel();
            // The standard text is fetched once per document label and reused for later documents;
            // because the map belongs to the caller, it stays filled after the run.
            if (!texts.containsKey(label)) texts.put(label, MailTask.getStandardText(label));
            try {
                // The signature is appended for each send; the cached text itself stays without
                // it.
                String text = MailTask.appendSignature((String) texts.get(label), sender);
                // The subject is the label and number, e.g. "Rechnung 17".
                MailTask.send(sender, recipient, label + " " + doc.number, text, pdf);
                // The mail date is stamped and saved only after `send` returns; an exception from
                // `send` leaves the document unchanged and is recorded in `messages`.
                doc.mailedDate = Calendar.getInstance();
                doc.save();
                sent++;
            } catch (Exception ex) {
                messages.append(doc).append(": ").append(ex.getMessage()).append('\n');
            }
        }
        // The summary is shown after hiding the progress dialog; the sent count is followed by the
        // collected messages after a blank line.
        progress.setVisible(false);
        AppActions.showMessage("E-Mail-Versand", sent + " Dokument(e) versendet"
            + (messages.length() > 0 ? "\n\n" + messages : ""));
    }
}
