package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener900 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener900(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.item900_actionPerformed(e);
	}
}
