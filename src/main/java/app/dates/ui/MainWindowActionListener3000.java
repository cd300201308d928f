package app.dates.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowActionListener3000 implements ActionListener {

	private MainWindow owner;
	
	MainWindowActionListener3000(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		owner.jmbViewPreview_actionPerformed(e);
	}
}
