package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener1300 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener1300(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbEditRemove_actionPerformed(e);
	}
}
