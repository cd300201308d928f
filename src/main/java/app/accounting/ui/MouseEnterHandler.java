/*
 * Forwards each mouse-enter event and the stored view to the static LedgerView.handleMouseEntered.
 */
package app.accounting.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseEnterHandler extends MouseAdapter {

	private LedgerView view;
	
	MouseEnterHandler(LedgerView cache) {
		view = cache;
	}
	
	public final void mouseEntered(MouseEvent e) {
		LedgerView.handleMouseEntered(view, e);
	}
}
