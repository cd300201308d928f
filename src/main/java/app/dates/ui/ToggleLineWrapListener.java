/*
 * Relays each action event to MainWindow.jmbFileSwitch_actionPerformed as received, so the owning
 * window alone decides what the command does.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleLineWrapListener implements ActionListener {

	private MainWindow owner;
	
	ToggleLineWrapListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbFileSwitch_actionPerformed(e);
	}
}
