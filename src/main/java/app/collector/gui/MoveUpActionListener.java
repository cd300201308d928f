/*
 * Forwards each action event unchanged to the owning CollectorFrame's handleMoveUp method, so the
 * reordering logic stays in the frame.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveUpActionListener implements ActionListener {
	private CollectorFrame owner;

	MoveUpActionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.handleMoveUp(e);
	}
}
