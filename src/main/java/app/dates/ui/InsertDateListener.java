/*
 * Relays each action event to MainWindow.jmbInsertDate_actionPerformed, keeping no state besides
 * the owner reference set at construction time.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InsertDateListener implements ActionListener {

	private MainWindow owner;
	
	InsertDateListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbInsertDate_actionPerformed(e);
	}
}
