/*
 * Forwards mouse-release and mouse-exit events to the matching CollectorFrame handlers; all other
 * mouse events keep MouseAdapter's empty defaults.
 */
package app.collector.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class FieldMouseListener extends MouseAdapter {
	private CollectorFrame owner;

	FieldMouseListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseReleased(MouseEvent ev) {
		owner.handleMouseReleased(ev);
	}

	@Override
	public final void mouseExited(MouseEvent ev) {
		owner.handleMouseExited(ev);
	}
}
