/*
 * Builds the "Generate" popup menu from the document IDs stored by setDocument or setDocuments,
 * and each menu entry calls generate with a target type and a follow-up flag. With one ID,
 * generate asks that document for a copy or follow-up. With several IDs, combine builds one
 * document from the first source's follow-up plus copies of the later sources' items, and it
 * refuses mixed recipients. The new document is then opened in DocumentDialog and selected in the
 * module's list. generate reads documentIds when an entry is clicked, not when the menu was
 * filled.
 */
package app.invoice.ui;

import Tools.actions.ButtonActionHandler;
import Tools.dialogs.MessageBox;
import Tools.gui.forms.DialogLauncher;
import app.billing.Document2;
import app.billing.InvoiceItem;
import app.ui.WaitCursor;

import java.util.ArrayList;

import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;

/**
 * Menü des Knopfs "Generieren" in der Belegansicht: erzeugt aus dem gewählten Beleg eine Kopie oder einen
 * Folgebeleg (Angebot → Auftrag → Lieferschein → Rechnung, Rechnung → Abschlag/Gutschrift/Korrektur) und öffnet ihn;
 * aus mehreren Belegen eines Empfängers entsteht ein Sammelbeleg mit allen Positionen.
 */
public final class GenerateAction implements ButtonActionHandler {

    /**
     * Selection in the order given; index 0 is the copy source and the header source for a
     * combined document, and an empty list leaves the menu empty.
     */
    private ArrayList<Integer> documentIds = new ArrayList<>();

    /** Der Beleg, aus dem generiert wird (null = keiner). */
    public void setDocument(Document2 document) {
        // A fresh list replaces the old one, so an earlier selection never carries over; null
        // yields an empty selection.
        documentIds = new ArrayList<>();
        if (document != null) {
            documentIds.add(document.id);
        }
    }

    /** Mehrere Belege (IDs) für einen Sammelbeleg. */
    public void setDocuments(ArrayList selection) {
        documentIds = new ArrayList<>();
        for (Object id : selection) {
            // Every element must be an Integer; any other element type throws ClassCastException
            // here.
            documentIds.add((Integer) id);
        }
    }

    /** Belegtypen, die aus einem Beleg des Typs generiert werden können. */
    private static int[] followUpTypes(int docType) {
        // Maps a source type to the target types offered, in menu order; types not listed get an
        // empty array, so only the copy entry appears (for example, type 3 offers the copy plus
        // type 1).
        switch (docType) {
            case 4: return new int[] { 5, 3, 1 };
            case 5: return new int[] { 3, 1, 2 };
            case 3: return new int[] { 1 };
            case 1: return new int[] { 2, 6, 7, 3 };
            default: return new int[0];
        }
    }

    @Override
    public void fillMenu(JCommandPopupMenu menu) {
        if (documentIds.isEmpty()) {
            return;
        }
        // If the first ID no longer resolves, no entries are added even when later IDs exist.
        Document2 first = Document2.findById(documentIds.get(0));
        if (first == null) {
            return;
        }
        if (documentIds.size() == 1) {
            // A copy keeps the source's own type and passes followUp false; only the entries below
            // pass true.
            add(menu, "Kopie (" + first.getDocumentLabel() + ")", first.docType, false);
            for (int type : followUpTypes(first.docType)) {
                add(menu, Document2.getTypeLabel(type) + " aus " + first.getDocumentLabel(), type, true);
            }
        } else {
            // With several IDs the offered targets are always types 1, 3 and 5, whatever the
            // source types are; the count in the label includes IDs that may not resolve.
            for (int type : new int[] { 1, 3, 5 }) {
                add(menu, "Sammel-" + Document2.getTypeLabel(type) + " aus " + documentIds.size() + " Belegen",
                        type, true);
            }
        }
    }

    private void add(JCommandPopupMenu menu, String text, int type, boolean followUp) {
        JCommandMenuButton button = new JCommandMenuButton(text, null);
        // The lambda captures only type and followUp, so a selection change between filling and
        // clicking is applied to the new selection.
        button.addActionListener(e -> generate(type, followUp));
        menu.addMenuButton(button);
    }

    /** Generiert den Beleg, öffnet ihn zum Bearbeiten und wählt ihn in der Belegliste. */
    void generate(int type, boolean followUp) {
        Document2 created;
        if (documentIds.size() == 1) {
            Document2 source = Document2.findById(documentIds.get(0));
            if (source == null) {
                return;
            }
            created = source.createFollowUp(type, followUp);
        } else {
            created = combine(type);
            if (created == null) {
                return;
            }
        }
        DialogLauncher.open(WaitCursor.getMainFrame(), DocumentDialog.class, created, false, null,
                WaitCursor.getMainFrame());
        InvoiceModule module = InvoiceModule.getInstance();
        // getInstance can return null, and then the new document is opened without being selected
        // in a list.
        if (module != null) {
            module.selectRow(created.id);
        }
    }

    /** Sammelbeleg: Kopf des ersten Belegs, Positionen aller gewählten Belege (nur ein Empfänger). */
    private Document2 combine(int type) {
        // Unresolved IDs are skipped; the first resolved source's contactId is the reference, and
        // a mismatch aborts before anything is created or saved (for example, contacts 3 and 4
        // show the error and return null).
        ArrayList<Document2> sources = new ArrayList<>();
        for (int id : documentIds) {
            Document2 source = Document2.findById(id);
            if (source == null) {
                continue;
            }
            if (!sources.isEmpty() && source.contactId != sources.get(0).contactId) {
                MessageBox.showError("Ein Sammelbeleg kann nur aus Belegen desselben Empfängers erstellt werden.");
                return null;
            }
            sources.add(source);
        }
        if (sources.isEmpty()) {
            return null;
        }
        // The loop below copies the items of only the second and later sources into this new
        // document.
        Document2 created = sources.get(0).createFollowUp(type, true);
        // Stock is adjusted only for target type 1 or 3 and a source of neither type; for example,
        // type-5 sources combined into type 1 adjust stock, but type-3 sources combined into type
        // 1 do not.
        boolean adjustStock = type == 1 || type == 3;
        for (Document2 source : sources.subList(1, sources.size())) {
            for (Object o : InvoiceItem.findByDocument(source.id, false, false)) {
                InvoiceItem item = (InvoiceItem) o;
                // Clearing id and repointing documentId before save stores the item under the new
                // document instead of the source.
                item.id = 0;
                item.documentId = created.id;
                item.save();
                if (adjustStock && source.docType != 1 && source.docType != 3) {
                    item.adjustStock(true);
                }
            }
        }
        // Totals are recalculated only after every copied item is saved, so the stored header
        // includes them.
        created.calculateTotals();
        created.save();
        return created;
    }
}
