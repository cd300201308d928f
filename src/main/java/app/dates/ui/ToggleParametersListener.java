/*
 * Forwards each action event to MainWindow.jmbViewParameters_actionPerformed without inspecting
 * it; the listener holds only its owner reference, set once at construction.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleParametersListener implements ActionListener {

	private MainWindow owner;
	
	ToggleParametersListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbViewParameters_actionPerformed(e);
	}
}
