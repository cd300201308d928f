/*
 * Runs the tax rate editor through ActionRunner. Only when it returns true are the VAT percentages
 * reloaded into the panel's countsAsBox; otherwise the box keeps its entries.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Tools.dialogs.ActionRunner;
import app.invoice.ShippingUtils;
import app.invoice.ui.TaxRatePanel;
import app.modules.ComboBoxUtil;

final class VatRateListener implements ActionListener {

	private ArticleEditPanel panel;

	VatRateListener(ArticleEditPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final boolean edited = ActionRunner.run(new TaxRatePanel());
		if (edited) {
			ComboBoxUtil.fill(ShippingUtils.getVatPercentages(), panel.countsAsBox);
		}
	}
}
