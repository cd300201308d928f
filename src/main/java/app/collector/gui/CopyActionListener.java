/*
 * Forwards each action event unchanged to the owning CollectorFrame's handleCopy method, so all
 * copy behaviour stays in the frame.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyActionListener implements ActionListener {
	private CollectorFrame owner;

	CopyActionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.handleCopy(ev);
	}
}
