/*
 * Relays each action event to MainWindow.item000_actionPerformed, keeping no state of its own
 * beyond the owner passed in the constructor.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewMessageListener implements ActionListener {

	private MainWindow owner;
	
	NewMessageListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.item000_actionPerformed(e);
	}
}
