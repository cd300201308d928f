/*
 * Only key releases reach the owner's searchFieldKeyReleased; presses and typed keys fall back to
 * KeyAdapter's empty methods.
 */
package app.invoice.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyReleaseForwarder extends KeyAdapter {

	private InvoiceModule owner;

	KeyReleaseForwarder(InvoiceModule s) {
		owner = s;
	}

	@Override
	public final void keyReleased(KeyEvent ev) {
		owner.searchFieldKeyReleased(ev);
	}

}
