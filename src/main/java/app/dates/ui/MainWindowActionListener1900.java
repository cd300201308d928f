package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener1900 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener1900(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.item1900_actionPerformed(e);
	}
}
