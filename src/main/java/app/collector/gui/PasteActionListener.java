/*
 * Forwards each action event unchanged to the owning CollectorFrame's handlePaste method, so all
 * paste behaviour stays in the frame.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PasteActionListener implements ActionListener {
	private CollectorFrame owner;

	PasteActionListener(CollectorFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.handlePaste(ev);
	}
}
