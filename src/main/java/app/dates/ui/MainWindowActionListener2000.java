package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener2000 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener2000(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbEditMerge_actionPerformed(e);
	}
}
