/*
 * Passes every key press, unfiltered, to DateDialog.resultsKeyPressed, which holds all the
 * key-handling logic for the dialog.
 */
package app.dates.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class UpcomingDatesKeyPressAdapter extends KeyAdapter {

	private DateDialog owner;
	
	UpcomingDatesKeyPressAdapter(DateDialog owner) {
		this.owner = owner;
	}
	
	public final void keyPressed(KeyEvent e) {
		owner.resultsKeyPressed(e);
	}
}
