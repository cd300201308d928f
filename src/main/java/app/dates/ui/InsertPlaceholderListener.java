/*
 * Forwards each action event to MainWindow.jmbEditMerge_actionPerformed unchanged, so all the
 * behaviour for this command sits in the owning window.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InsertPlaceholderListener implements ActionListener {

	private MainWindow owner;
	
	InsertPlaceholderListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbEditMerge_actionPerformed(e);
	}
}
