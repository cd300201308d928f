/*
 * Forwards each action event to PositionDialog.handleNoTax, together with the dialog given at
 * construction.
 */
package invoice.ui.calc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoTaxListener implements ActionListener {
	private PositionDialog target;

	NoTaxListener(PositionDialog target) {
		this.target = target;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		PositionDialog.handleNoTax(this.target, e);
	}
}
