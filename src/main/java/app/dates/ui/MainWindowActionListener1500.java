package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener1500 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener1500(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbInsertDate_actionPerformed(e);
	}
}
