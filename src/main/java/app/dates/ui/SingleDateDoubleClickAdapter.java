/*
 * Reacts only when the click count equals 2, then calls DateDialog.resultsDoubleClicked with the
 * mouse event and 0; single clicks do nothing.
 */
package app.dates.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SingleDateDoubleClickAdapter extends MouseAdapter {

	private DateDialog owner;
	
	SingleDateDoubleClickAdapter(DateDialog owner) {
		this.owner = owner;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2)
			owner.resultsDoubleClicked(e, 0);
	}
}
