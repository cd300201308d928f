/*
 * Forwards each combo-box action to its OfferPanel, which updates the selected variant and the
 * price shown.
 */
package app.shop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PanelActionListener implements ActionListener {
	private OfferPanel panel;

	PanelActionListener(OfferPanel panel) {
		this.panel = panel;
	}
	
	public final void actionPerformed(ActionEvent e) {
		panel.variantComboActionPerformed(e);
	}
}
