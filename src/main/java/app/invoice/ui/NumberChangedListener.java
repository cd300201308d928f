package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.invoice.billing.Document;

final class NumberChangedListener implements ActionListener
{
	private DocumentBasicPanel owner = null;

	NumberChangedListener(DocumentBasicPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		int number = owner.numberField.getExistingId();
		Document document = Document.findById(number);
		owner.getController().showObject(document);
	}

}
