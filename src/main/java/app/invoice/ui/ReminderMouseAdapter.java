/*
 * Opens a reminder on double click: on the second release it looks up the selected row's id as a
 * DunningNotice, shows it in a DunningDialog and reloads the list; an id with no notice does
 * nothing.
 */
package app.invoice.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.billing.DunningNotice;

final class ReminderMouseAdapter
extends MouseAdapter
{
	private ReminderListPanel owner = null;

	ReminderMouseAdapter(ReminderListPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void mouseReleased(MouseEvent e)
	{
		if (e.getClickCount() == 2)
		{
			int id = owner.reminderList.getSelectedId();
			DunningNotice notice =
				DunningNotice.findById(id);

			if (notice != null)
			{
				new DunningDialog(notice);

				owner.reload();
			}
		}
	}
}
