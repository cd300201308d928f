/*
 * Forwards every resize of the overview's scroll pane to relayoutTiles, because the number of
 * tiles per row depends on the pane width.
 */
package app.collector.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ScrollPaneResizeListener extends ComponentAdapter {

	private CollectionOverviewFrame owner;


	ScrollPaneResizeListener(CollectionOverviewFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void componentResized(ComponentEvent e) {
		owner.relayoutTiles();
	}
}
