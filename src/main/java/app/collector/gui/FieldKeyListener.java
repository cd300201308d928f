/*
 * Passes every key-release event to the owning CollectorFrame's handleKeyReleased, the same
 * handler ItemKeyListener calls.
 */
package app.collector.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class FieldKeyListener extends KeyAdapter {
	private CollectorFrame owner;

	FieldKeyListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void keyReleased(KeyEvent ev) {
		owner.handleKeyReleased(ev);
	}
}
