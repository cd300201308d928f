/*
 * Forwards each key release to MainWindow.field1400_keyReleased; the other key events use
 * KeyAdapter's empty defaults.
 */
package app.dates.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SubjectKeyReleaseAdapter extends KeyAdapter {

	private MainWindow owner;
	
	SubjectKeyReleaseAdapter(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void keyReleased(KeyEvent e) {
		owner.field1400_keyReleased(e);
	}
}
