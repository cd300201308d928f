/*
 * Starts a new dunning notice for the invoice shown in ReminderListPanel. If the payment due date
 * has already passed it proceeds at once; otherwise, including when no due date is set, the user
 * must confirm. It then creates a DunningNotice dated now and linked to the document id, opens a
 * DunningDialog on it and reloads the panel.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import app.billing.Document2;
import app.billing.DunningNotice;
import Tools.dialogs.MessageBox;

final class NewReminderListener
implements ActionListener
{
	private ReminderListPanel owner = null;

	NewReminderListener(ReminderListPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Document2 document = (Document2) owner.getModel();

		boolean okay = false;

		if (document.paymentDue != null
			&& document.paymentDue.getTimeInMillis()
			< Calendar.getInstance().getTimeInMillis())
		{
			okay = true;
		}
		else
		{
			okay = MessageBox.confirm("Das Fälligkeitsdatum der Rechnung ist"
				+ " noch nicht erreicht.\nTrotzdem fortfahren?");
		}

		if (okay)
		{
			DunningNotice dunningNotice = new DunningNotice();
			dunningNotice.date = Calendar.getInstance();
			dunningNotice.documentId = document.id;

			new DunningDialog(dunningNotice);
			owner.reload();
		}
	}
}
