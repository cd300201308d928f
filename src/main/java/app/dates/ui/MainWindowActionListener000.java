package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener000 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener000(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.item000_actionPerformed(e);
	}
}
