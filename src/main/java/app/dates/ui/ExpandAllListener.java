/*
 * Forwards each action event to MainWindow.jbExpandAll_actionPerformed, keeping no state of its
 * own beyond the owner set in the constructor.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExpandAllListener implements ActionListener {

	private MainWindow owner;
	
	ExpandAllListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jbExpandAll_actionPerformed(e);
	}
}
