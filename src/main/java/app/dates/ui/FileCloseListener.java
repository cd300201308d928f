/*
 * Relays each action event to MainWindow.jmbFileClose_actionPerformed, so the owning window alone
 * decides what closing involves and when it happens.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FileCloseListener implements ActionListener {

	private MainWindow owner;
	
	FileCloseListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbFileClose_actionPerformed(e);
	}
}
