package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener100 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener100(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.item100_actionPerformed(e);
	}
}
