/*
 * Shows a borderless window holding a single ItemRow: 0 changes nothing, a negative amount hides
 * it, and a positive one shows it when loadItem succeeds.
 */
package app.collector.gui;

import javax.swing.JWindow;

public final class ProgressWindow extends JWindow {

	private ItemRow panel = new ItemRow();

	public ProgressWindow() {
		add(panel);
		pack();
	}

	public final void setProgress(int amount) {
		if (amount == 0) return;
		if (amount <= 0) {
			setVisible(false);
			return;
		}
		if (this.panel.loadItem(amount)) setVisible(true);
	}
}
