/*
 * Forwards each action event unchanged to the owning CollectorFrame's handleClear method, so all
 * clear behaviour stays in the frame.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearActionListener implements ActionListener {
	private CollectorFrame owner;

	ClearActionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.handleClear(ev);
	}
}
