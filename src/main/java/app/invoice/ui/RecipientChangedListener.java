package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.invoice.billing.Document;
import app.invoice.ui.calc.CalcPanel;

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

		owner.refreshNotes();

		InvoiceModule module = (InvoiceModule)
			owner.getSibling(InvoiceModule.class);

		if (module != null)
		{
			module.refreshList();
			module.refreshDetail();
		}

		CalcPanel calc = (CalcPanel)
			owner.getSibling(CalcPanel.class);

		if (calc != null)
		{
			//update the recipient in the document
			Document document = (Document) owner.getObject();
			document.contactId = owner.recipientField.getContactId();

			calc.recalculate();
		}

		DocumentPanel docPanel = (DocumentPanel)
			owner.getSibling(DocumentPanel.class);

		if (docPanel != null)
		{
			docPanel.refresh();
		}
	}
}
