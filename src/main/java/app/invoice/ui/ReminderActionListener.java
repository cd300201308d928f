/*
 * Reloads its InvoiceModule owner whenever an action event it is registered for fires.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReminderActionListener
implements ActionListener
{
	private InvoiceModule owner = null;

	ReminderActionListener(InvoiceModule owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		owner.reload();
	}
}
