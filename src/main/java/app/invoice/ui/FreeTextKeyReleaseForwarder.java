/*
 * Passes key releases to the owner's searchFieldKeyReleased; other key events keep KeyAdapter's
 * empty defaults and do nothing.
 */
package app.invoice.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class FreeTextKeyReleaseForwarder extends KeyAdapter {

	private InvoiceModule owner;

	FreeTextKeyReleaseForwarder(InvoiceModule s) {
		owner = s;
	}

	@Override
	public final void keyReleased(KeyEvent ev) {
		owner.searchFieldKeyReleased(ev);
	}

}
