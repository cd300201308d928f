/*
 * Forwards each action event unchanged to the owning CollectorFrame's handleRename method, so all
 * rename behaviour stays in the frame.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RenameActionListener implements ActionListener {
	private CollectorFrame owner;

	RenameActionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.handleRename(ev);
	}
}
