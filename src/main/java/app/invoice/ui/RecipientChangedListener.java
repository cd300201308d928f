/*
 * Reacts to a changed recipient in DocumentBasicPanel. It stores the new recipient ids in the
 * model and leaves the delivery ids untouched, then refreshes the recipient notes. After that it
 * reloads each sibling it finds (InvoiceModule, DocumentSidePanel, DocumentDialog) and skips any
 * that getSibling returns as null.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.billing.Document2;

final class RecipientChangedListener
implements ActionListener
{
	private DocumentBasicPanel owner = null;

	RecipientChangedListener(DocumentBasicPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		//keep the delivery address
		boolean update = true;

		//update the recipient
		owner.saveRecipients(!update);

		// Must follow saveRecipients, because refreshNotes reads the contact id from the model.
		owner.refreshNotes();

		InvoiceModule module = (InvoiceModule)
			owner.getSibling(InvoiceModule.class);

		if (module != null)
		{
			module.reload();
			module.tableSelectionChanged();
		}

		DocumentSidePanel calc = (DocumentSidePanel)
			owner.getSibling(DocumentSidePanel.class);

		if (calc != null)
		{
			//update the recipient in the document
			Document2 document = (Document2) owner.getModel();
			document.contactId = owner.recipientField.getContactId();

			calc.recalculate();
		}

		DocumentDialog docPanel = (DocumentDialog)
			owner.getSibling(DocumentDialog.class);

		if (docPanel != null)
		{
			docPanel.refresh();
		}
	}
}
