/*
 * Passes every key-release event to the owning CollectorFrame's handleKeyReleased, the same
 * handler FieldKeyListener calls.
 */
package app.collector.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ItemKeyListener extends KeyAdapter {
	private CollectorFrame owner;

	ItemKeyListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void keyReleased(KeyEvent ev) {
		owner.handleKeyReleased(ev);
	}
}
