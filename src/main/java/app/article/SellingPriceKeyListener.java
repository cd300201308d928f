/*
 * On each key release in the selling price field, copies the form into the model first, then
 * refreshes profit and converted price from it.
 */
package app.article;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SellingPriceKeyListener extends KeyAdapter {

	private ArticleEditPanel panel;

	SellingPriceKeyListener(ArticleEditPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void keyReleased(final KeyEvent e) {
		panel.saveData();
		panel.updateProfitDisplay();
		panel.updateSellingPrice();
	}
}
