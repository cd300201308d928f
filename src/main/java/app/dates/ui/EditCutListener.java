/*
 * Relays each action event to MainWindow.jmbEditCut_actionPerformed; the owner reference is set
 * once, at construction, and reused afterwards.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditCutListener implements ActionListener {

	private MainWindow owner;
	
	EditCutListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbEditCut_actionPerformed(e);
	}
}
