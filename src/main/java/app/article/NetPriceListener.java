/*
 * Recomputes the converted selling price when VK Netto is clicked, through updateSellingPrice.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NetPriceListener implements ActionListener {

	private ArticleEditPanel panel;

	NetPriceListener(ArticleEditPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		panel.updateSellingPrice();
	}
}
