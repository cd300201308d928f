/*
 * Forwards every action event from the control it is attached to into the owning CollectorFrame's
 * save method, ignoring the event itself.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddActionListener implements ActionListener {
	private CollectorFrame owner;

	AddActionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.save();
	}
}
