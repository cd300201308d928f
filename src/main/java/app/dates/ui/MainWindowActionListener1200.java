package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener1200 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener1200(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbEditPaste_actionPerformed(e);
	}
}
