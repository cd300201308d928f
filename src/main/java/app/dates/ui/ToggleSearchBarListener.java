/*
 * Relays each action event unchanged to MainWindow.jmbViewSearch_actionPerformed, leaving all the
 * behaviour for this command to the owning window.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleSearchBarListener implements ActionListener {

	private MainWindow owner;
	
	ToggleSearchBarListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbViewSearch_actionPerformed(e);
	}
}
