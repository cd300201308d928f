/*
 * Forwards each action event to MainWindow.jmbViewIndexSets_actionPerformed unchanged, keeping no
 * state besides the owner set in the constructor.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleFieldSetsListener implements ActionListener {

	private MainWindow owner;
	
	ToggleFieldSetsListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbViewIndexSets_actionPerformed(e);
	}
}
