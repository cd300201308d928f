/*
 * Passes each action event straight to MainWindow.jmbEditPaste_actionPerformed without inspecting
 * it, so the window owns all the paste logic.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditPasteListener implements ActionListener {

	private MainWindow owner;
	
	EditPasteListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbEditPaste_actionPerformed(e);
	}
}
