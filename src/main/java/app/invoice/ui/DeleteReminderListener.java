/*
 * Handles the delete button of ReminderListPanel: asks the panel's DataTable to delete the
 * selected reminder and reloads the panel only when that call returns true.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteReminderListener
implements ActionListener
{

	private ReminderListPanel owner = null;

	DeleteReminderListener(ReminderListPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		boolean ret = owner.reminderList.deleteSelected(owner);
		if (ret)
		{
			owner.reload();
		}
	}
}
