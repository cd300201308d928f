package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionForwarder4 implements ActionListener {

	private InvoiceModule owner;

	ActionForwarder4(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.reload();
	}

}
