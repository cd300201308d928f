/*
 * Keeps a price row's discount type in step with its combo box and switches the unit label between
 * percent and currency at once.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.modules.ComboBoxUtil;

final class PriceRowComboListener implements ActionListener
{
	private PriceRowPanel panel;
	
	PriceRowComboListener(PriceRowPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		panel.price.discountType = ComboBoxUtil.getSelectedId(panel.contactCombo);
		panel.updateUnitLabel();
	}
}
