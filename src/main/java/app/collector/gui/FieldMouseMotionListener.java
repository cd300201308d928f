/*
 * Hands each mouse-move event to CollectorFrame.handleMouseMoved, while drag events keep
 * MouseMotionAdapter's empty default.
 */
package app.collector.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class FieldMouseMotionListener extends MouseMotionAdapter {
	private CollectorFrame owner;

	FieldMouseMotionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseMoved(MouseEvent ev) {
		owner.handleMouseMoved(ev);
	}
}
