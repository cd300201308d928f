package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener200 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener200(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.item200_actionPerformed(e);
	}
}
