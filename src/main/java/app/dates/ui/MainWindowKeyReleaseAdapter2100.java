package app.dates.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class MainWindowKeyReleaseAdapter2100 extends KeyAdapter {

	private MainWindow owner;
	
	MainWindowKeyReleaseAdapter2100(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void keyReleased(KeyEvent e) {
		owner.field2100_keyReleased(e);
	}
}
