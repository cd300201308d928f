/*
 * Each time the reminder panel becomes visible, it recomputes the document's totals before
 * reloading, so reload, which reads updateReminderFee, works on freshly computed totals.
 */
package app.invoice.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import app.billing.Document2;

final class ReminderShownAdapter
extends ComponentAdapter
{
	private ReminderListPanel owner = null;

	ReminderShownAdapter(ReminderListPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void componentShown(ComponentEvent e)
	{
		Document2 document = (Document2) owner.getModel();
		document.calculateTotals();

		owner.reload();
	}
}
