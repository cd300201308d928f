package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener1800 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener1800(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jbExpandAll_actionPerformed(e);
	}
}
