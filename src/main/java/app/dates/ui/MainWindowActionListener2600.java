package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener2600 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener2600(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbViewSort_actionPerformed(e);
	}
}
