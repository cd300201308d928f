/*
 * Forwards each action event unchanged to the owning CollectorFrame's handleMoveDown method, so
 * the reordering logic stays in the frame.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveDownActionListener implements ActionListener {
	private CollectorFrame owner;

	MoveDownActionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.handleMoveDown(e);
	}
}
