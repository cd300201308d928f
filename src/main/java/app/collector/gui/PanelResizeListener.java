/*
 * Forwards component resize and show events to the frame's handleResized and handleShown methods;
 * move and hide events keep ComponentAdapter's empty defaults.
 */
package app.collector.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class PanelResizeListener extends ComponentAdapter {
	private CollectorFrame owner;

	PanelResizeListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void componentResized(ComponentEvent ev) {
		owner.handleResized(ev);
	}

	@Override
	public final void componentShown(ComponentEvent ev) {
		owner.handleShown(ev);
	}
}
