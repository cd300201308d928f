package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener2200 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener2200(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbFileSwitch_actionPerformed(e);
	}
}
