/*
 * Forwards each key release, not presses or typed keys, to MainWindow.field1700_keyReleased, which
 * performs all the handling for it.
 */
package app.dates.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class FieldFilterKeyReleaseAdapter extends KeyAdapter {

	private MainWindow owner;
	
	FieldFilterKeyReleaseAdapter(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void keyReleased(KeyEvent e) {
		owner.field1700_keyReleased(e);
	}
}
