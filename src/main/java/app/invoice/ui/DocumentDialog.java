package app.invoice.ui;

import Control.database.QueryResult;
import Tools.dialogs.MessageBox;
import Tools.gui.forms.DialogLauncher;
import app.actions.AppActions;
import app.billing.Document2;
import app.billing.InvoiceItem;
import app.invoice.InvoiceSettings;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Bearbeitungsdialog eines Belegs (Rechnung, Abschlag, Lieferschein, Angebot, Auftrag, Gutschrift,
 * Korrekturrechnung) mit den Reitern Basis-Daten (samt Positionen), Konditionen und Summen, Mahnungen.
 * Speichern berechnet die Summen und schreibt den Beleg nach R_DOKUMENTE; ein neuer Beleg, der für seine
 * Positionen schon gespeichert wurde, wird beim Abbrechen wieder entfernt.
 */
public final class DocumentDialog extends DialogLauncher {

    private boolean stored;

    @Override
    protected void addTabs() {
        addTab(new DocumentBasicPanel());
        addTab(new DocumentSidePanel());
        addTab(new ReminderListPanel());
    }

    @Override
    protected String getDialogTitle() {
        Document2 document = (Document2) getModel();
        String title = (isRecordEdit() ? "" : "Neu: ") + document.getDocumentLabel()
                + (document.number == null ? "" : " " + document.number);
        String recipient = document.getRecipientName();
        return recipient == null ? title : title + " - " + recipient;
    }

    /** Zeigt Bezeichnung, Nummer und Empfänger des Belegs neu im Titel (z.B. nach einem Empfängerwechsel). */
    public void refresh() {
        if (getDialog() != null) {
            getDialog().setTitle(getDialogTitle());
        }
    }

    @Override
    protected boolean save() {
        Document2 document = (Document2) getModel();
        if (document.number == null || document.number.isBlank()) {
            MessageBox.showError(getDialog(), "Bitte eine Nummer für den Beleg angeben.");
            return false;
        }
        if (AppActions.countRows(null, "SELECT COUNT(ID) FROM R_DOKUMENTE WHERE TYP=" + document.docType
                + " AND NR='" + QueryResult.escape(document.number) + "' AND ID<>" + document.id) > 0) {
            MessageBox.showError(getDialog(), "Die Nummer " + document.number + " ist bereits vergeben.");
            return false;
        }
        if (document.contactId <= 0
                && !MessageBox.confirm(getDialog(), "Es ist kein Empfänger gewählt. Trotzdem speichern?")) {
            return false;
        }
        if (document.date == null) {
            document.date = Calendar.getInstance();
        }
        // Rechnungsartige Belege erhalten ohne Angabe die Standard-Zahlungsfrist
        if (document.paymentDue == null
                && (document.docType == 1 || document.docType == 2 || document.docType == 7)) {
            document.paymentDue = (Calendar) document.date.clone();
            document.paymentDue.add(Calendar.DATE, InvoiceSettings.getDueDays());
        }
        if (document.save() <= 0) {
            MessageBox.showError(getDialog(), "Der Beleg konnte nicht gespeichert werden.");
            return false;
        }
        document.calculateTotals();
        document.save();
        stored = true;
        return true;
    }

    /** Verwirft einen neuen, nicht gespeicherten Beleg samt Positionen (auf Wunsch mit Rückbuchung des Bestands). */
    @Override
    protected void onClose() {
        Document2 document = (Document2) getModel();
        if (stored || isRecordEdit() || document.id <= 0) {
            return;
        }
        ArrayList items = InvoiceItem.findByDocument(document.id, false, false);
        boolean stock = false;
        for (Object o : items) {
            stock |= ((InvoiceItem) o).getArticle().stock != null;
        }
        boolean restock = stock && (document.docType == 1 || document.docType == 3)
                && MessageBox.confirm("Der neue Beleg wird verworfen.\nWarenbestand seiner Positionen zurückbuchen?");
        for (Object o : items) {
            InvoiceItem item = (InvoiceItem) o;
            if (restock) {
                item.adjustStock(false);
            }
            item.delete();
        }
        AppActions.deleteRecord("R_DOKUMENTE", document.id);
        document.id = 0;
    }
}
