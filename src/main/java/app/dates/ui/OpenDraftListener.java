/*
 * Forwards each action event unchanged to MainWindow.item100_actionPerformed, so all handling for
 * this command lives in the owning window.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenDraftListener implements ActionListener {

	private MainWindow owner;
	
	OpenDraftListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.item100_actionPerformed(e);
	}
}
