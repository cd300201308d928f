/*
 * Re-places the overview tiles when the size slider changes, ignoring events during a drag so the
 * tiles move once on release.
 */
package app.collector.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SizeSliderListener implements ChangeListener {

	private CollectionOverviewFrame owner;


	SizeSliderListener(CollectionOverviewFrame owner) {
		this.owner = owner;
	}


	@Override
	public final void stateChanged(ChangeEvent e) {
		if (!owner.sizeSlider.getValueIsAdjusting()) {
			owner.relayoutTiles();
		}
	}
}
