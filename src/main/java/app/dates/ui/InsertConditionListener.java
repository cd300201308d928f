/*
 * Forwards each action event to MainWindow.jmbViewConditions_actionPerformed; the event object is
 * passed through as received, without being inspected or changed.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InsertConditionListener implements ActionListener {

	private MainWindow owner;
	
	InsertConditionListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbViewConditions_actionPerformed(e);
	}
}
