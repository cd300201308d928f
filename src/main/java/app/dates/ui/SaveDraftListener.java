/*
 * Relays each action event to MainWindow.item200_actionPerformed, so the owning window performs
 * all the work for this command.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveDraftListener implements ActionListener {

	private MainWindow owner;
	
	SaveDraftListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.item200_actionPerformed(e);
	}
}
