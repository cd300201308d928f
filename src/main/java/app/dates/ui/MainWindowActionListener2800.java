package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener2800 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener2800(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbViewIndexSets_actionPerformed(e);
	}
}
