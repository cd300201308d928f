/*
 * Like AddActionListener, calls the owning CollectorFrame's save method on every action event and
 * ignores the event itself.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveActionListener implements ActionListener {
	private CollectorFrame owner;

	SaveActionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.save();
	}
}
