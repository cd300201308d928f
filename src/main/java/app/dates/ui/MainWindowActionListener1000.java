package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener1000 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener1000(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbEditCut_actionPerformed(e);
	}
}
