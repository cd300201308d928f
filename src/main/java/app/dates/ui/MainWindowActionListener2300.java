package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener2300 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener2300(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbFileClose_actionPerformed(e);
	}
}
