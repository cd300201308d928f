/*
 * Relays each action event to MainWindow.jmbEditCopy_actionPerformed, leaving the owning window as
 * the one place where the handling happens.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditCopyListener implements ActionListener {

	private MainWindow owner;
	
	EditCopyListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbEditCopy_actionPerformed(e);
	}
}
