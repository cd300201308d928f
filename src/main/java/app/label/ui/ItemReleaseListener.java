/*
 * Forwards each mouse release to the owning settings panel's itemReleased handler.
 */
package app.label.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ItemReleaseListener extends MouseAdapter {

	private LabelSettingsPanel owner;

	ItemReleaseListener(LabelSettingsPanel owner) {
		this.owner = owner;
	}

	@Override
    public final void mouseReleased(MouseEvent e) {
		this.owner.itemReleased(e);
	}
}
