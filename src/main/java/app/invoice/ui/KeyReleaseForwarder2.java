package app.invoice.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyReleaseForwarder2 extends KeyAdapter {

	private InvoiceModule owner;

	KeyReleaseForwarder2(InvoiceModule s) {
		owner = s;
	}

	@Override
	public final void keyReleased(KeyEvent ev) {
		owner.searchFieldKeyReleased(ev);
	}

}
