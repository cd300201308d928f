/*
 * Forwards each key release to MainWindow.field1600_keyReleased; key presses and typed keys are
 * left to the default no-op handlers.
 */
package app.dates.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class RecipientsKeyReleaseAdapter extends KeyAdapter {

	private MainWindow owner;
	
	RecipientsKeyReleaseAdapter(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void keyReleased(KeyEvent e) {
		owner.field1600_keyReleased(e);
	}
}
