/*
 * Forwards each action event unchanged to the owning CollectorFrame's handleEdit method, so all
 * edit behaviour stays in the frame.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditActionListener implements ActionListener {
	private CollectorFrame owner;

	EditActionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.handleEdit(ev);
	}
}
