/*
 * Any action event from the attached component triggers a full reload of the owning module.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StateFilterForwarder implements ActionListener {

	private InvoiceModule owner;

	StateFilterForwarder(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.reload();
	}

}
