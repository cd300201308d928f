/*
 * Forwards every action event to the owning module's postInternetItemActionPerformed, adding no
 * logic of its own.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionDelegate implements ActionListener {

	private InvoiceModule owner;

	ActionDelegate(InvoiceModule s) {
		owner = s;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.postInternetItemActionPerformed(ev);
	}
	
}
