/*
 * Registered by DocumentBasicPanel.reload as the number field's unique-check listener; it loads
 * the document whose id the field reports as found and opens it in the panel's editor.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.billing.Document2;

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
		int number = owner.numberField.getFoundRecordId();
		Document2 document = Document2.findById(number);
		owner.getEditor().open(document);
	}

}
