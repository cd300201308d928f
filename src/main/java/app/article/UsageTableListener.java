/*
 * Opens the document behind a usage row on a double click. The selected row id is looked up as an
 * invoice item, and that item's document id is looked up as a document. Only when both lookups
 * find a record is the document dialog opened, with the usage panel as owner and its context.
 */
package app.article;

import app.billing.Document2;
import app.billing.InvoiceItem;
import app.invoice.ui.DocumentBasicPanel;
import app.invoice.ui.DocumentDialog;
import Tools.gui.forms.DialogLauncher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class UsageTableListener extends MouseAdapter {

   private UsagePanel owner;


   UsageTableListener(UsagePanel owner) {
      this.owner = owner;
   }

   @Override
   public final void mouseReleased(MouseEvent evt) {
      if(evt.getClickCount() == 2) {
         int invoiceItemId = this.owner.dataTable.getSelectedId();
         InvoiceItem invoiceItem = InvoiceItem.findById(invoiceItemId);
         if(invoiceItem != null) {
            Document2 document = Document2.findById(invoiceItem.documentId);
            if(document != null) {
               DialogLauncher.open(this.owner, DocumentDialog.class, document, false, DocumentBasicPanel.class, this.owner.getContext());
            }
         }
      }

   }
}
