package app.dates.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ResultsKeyPressAdapter3 extends KeyAdapter {

	private DateDialog owner;
	
	ResultsKeyPressAdapter3(DateDialog owner) {
		this.owner = owner;
	}
	
	public final void keyPressed(KeyEvent e) {
		owner.resultsKeyPressed(e);
	}
}
