/*
 * Forwards each key release to MainWindow.field2100_keyReleased; presses and typed keys fall
 * through to KeyAdapter's empty defaults.
 */
package app.dates.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SearchFieldKeyReleaseAdapter extends KeyAdapter {

	private MainWindow owner;
	
	SearchFieldKeyReleaseAdapter(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void keyReleased(KeyEvent e) {
		owner.field2100_keyReleased(e);
	}
}
