/*
 * Copies the date picked in the owning DocumentBasicPanel's date field straight into the panel's
 * Document2 model whenever that field fires an action event.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.billing.Document2;

final class DateChangedListener
implements ActionListener
{
	private DocumentBasicPanel owner = null;

	DateChangedListener(DocumentBasicPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Document2 document = (Document2) owner.getModel();
		document.date = owner.dateField.getDate();
	}
}
