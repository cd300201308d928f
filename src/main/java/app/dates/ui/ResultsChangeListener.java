/*
 * Turns each change event into a call to DateDialog.resultsStateChanged; the event itself is
 * dropped, since that method takes no arguments.
 */
package app.dates.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ResultsChangeListener implements ChangeListener {

	private DateDialog owner;
	
	ResultsChangeListener(DateDialog owner) {
		this.owner = owner;
	}
	
	public final void stateChanged(ChangeEvent e) {
		owner.resultsStateChanged();
	}
}
