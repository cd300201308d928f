/*
 * Forwards each action event unchanged to the owning CollectorFrame's handleReset method, so all
 * reset behaviour stays in the frame.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetActionListener implements ActionListener {
	private CollectorFrame owner;

	ResetActionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.handleReset(e);
	}
}
