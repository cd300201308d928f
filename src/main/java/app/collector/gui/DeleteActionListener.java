/*
 * Forwards each action event unchanged to the owning CollectorFrame's handleDelete method, so all
 * delete behaviour stays in the frame.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteActionListener implements ActionListener {
	private CollectorFrame owner;

	DeleteActionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.handleDelete(ev);
	}
}
