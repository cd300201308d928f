/*
 * Reloads the owning module on any action event from the component this listener is attached to.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FilterReloadForwarder implements ActionListener {

	private InvoiceModule owner;

	FilterReloadForwarder(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.reload();
	}

}
