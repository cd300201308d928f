package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener2500 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener2500(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbViewSearch_actionPerformed(e);
	}
}
