/*
 * Forwards each action event unchanged to the owning CollectorFrame's handleRemove method, so all
 * remove behaviour stays in the frame.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveActionListener implements ActionListener {
	private CollectorFrame owner;

	RemoveActionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.handleRemove(ev);
	}
}
