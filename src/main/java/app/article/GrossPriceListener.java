/*
 * Recomputes the converted selling price when VK Brutto is clicked, through
 * ArticleEditPanel.updateSellingPrice.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GrossPriceListener implements ActionListener {

	private ArticleEditPanel panel;

	GrossPriceListener(ArticleEditPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		panel.updateSellingPrice();
	}
}
