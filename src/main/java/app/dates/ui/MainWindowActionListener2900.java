package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener2900 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener2900(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbViewParameters_actionPerformed(e);
	}
}
