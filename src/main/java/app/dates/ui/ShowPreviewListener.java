/*
 * Forwards each action event unchanged to MainWindow.jmbViewPreview_actionPerformed, keeping no
 * state besides the owner reference set at construction.
 */
package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowPreviewListener implements ActionListener {

	private MainWindow owner;
	
	ShowPreviewListener(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbViewPreview_actionPerformed(e);
	}
}
