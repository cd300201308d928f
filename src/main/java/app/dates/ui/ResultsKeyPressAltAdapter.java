/*
 * Passes every key press to DateDialog.resultsKeyPressed, the same handler used by the other
 * key-press adapters for the dialog.
 */
package app.dates.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ResultsKeyPressAltAdapter extends KeyAdapter {

	private DateDialog owner;
	
	ResultsKeyPressAltAdapter(DateDialog owner) {
		this.owner = owner;
	}
	
	public final void keyPressed(KeyEvent e) {
		owner.resultsKeyPressed(e);
	}
}
