/*
 * Forwards each action event unchanged to MainWindow.item1900_actionPerformed; the listener keeps
 * no state besides its owner reference.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChooseMailingListListener implements ActionListener {

	private MainWindow owner;
	
	ChooseMailingListListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.item1900_actionPerformed(e);
	}
}
