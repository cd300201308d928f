/*
 * On each key release in the purchase price field, copies the whole form into the model, then
 * refreshes profit and converted price. saveData comes first because updateProfitDisplay reads the
 * model.
 */
package app.article;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class PurchasePriceKeyListener extends KeyAdapter {

	private ArticleEditPanel panel;

	PurchasePriceKeyListener(ArticleEditPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void keyReleased(final KeyEvent e) {
		panel.saveData();
		panel.updateProfitDisplay();
		panel.updateSellingPrice();
	}
}
