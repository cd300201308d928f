/*
 * Relays each action event to MainWindow.jmbViewSort_actionPerformed, so all the sorting behaviour
 * for this command lives in the owning window.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SortPlaceholdersListener implements ActionListener {

	private MainWindow owner;
	
	SortPlaceholdersListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbViewSort_actionPerformed(e);
	}
}
