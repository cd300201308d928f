package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener1100 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener1100(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbEditCopy_actionPerformed(e);
	}
}
