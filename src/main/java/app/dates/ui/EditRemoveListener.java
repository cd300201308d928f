/*
 * Passes each action event straight to MainWindow.jmbEditRemove_actionPerformed without inspecting
 * it; the window does all the real work.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditRemoveListener implements ActionListener {

	private MainWindow owner;
	
	EditRemoveListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbEditRemove_actionPerformed(e);
	}
}
