package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener2700 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener2700(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbViewConditions_actionPerformed(e);
	}
}
