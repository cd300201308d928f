/*
 * Opens the document behind a double-clicked invoice history row. On a release with click count 2,
 * it looks up the InvoiceItem for the table's selected id and then that item's Document2. It
 * passes the document to DialogLauncher.open with DocumentDialog, DocumentBasicPanel and the
 * panel's context. If either lookup returns null, nothing is opened.
 */
package app.contact.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import Tools.gui.forms.DialogLauncher;
import app.billing.Document2;
import app.billing.InvoiceItem;
import app.invoice.ui.DocumentBasicPanel;
import app.invoice.ui.DocumentDialog;

/**
 * Listener für einen Doppelklick in der Faktura-Historie
 */
final class InvoiceHistoryMouseListener extends MouseAdapter
{
	private InvoiceHistoryPanel owner;

	/**
	 * Erzeugt einen neuen Listener
	 */
	InvoiceHistoryMouseListener(InvoiceHistoryPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void mouseReleased(MouseEvent event)
	{
		InvoiceItem item;
		Document2 document;

		if (event.getClickCount() == 2)
		{
			if ((item = InvoiceItem.findById(this.owner.columns.getSelectedId())) != null)
			{
				if ((document = Document2.findById(item.documentId)) != null)
					DialogLauncher.open(this.owner, DocumentDialog.class, document, false, DocumentBasicPanel.class, this.owner.getContext());
			}
		}
	}
}
