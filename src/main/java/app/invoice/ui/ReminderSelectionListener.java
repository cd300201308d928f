/*
 * Forwards table selection changes to InvoiceModule.tableSelectionChanged and ignores the
 * intermediate events Swing sends while a selection is still adjusting.
 */
package app.invoice.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ReminderSelectionListener
implements ListSelectionListener
{
	private InvoiceModule owner = null;
	
	ReminderSelectionListener(InvoiceModule owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting() == false)
		{
			owner.tableSelectionChanged();
		}
	}
}
