/*
 * Forwards each action event to PositionDialog.handleVariantChosen, together with the dialog given
 * at construction.
 */
package invoice.ui.calc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class VariantChosenListener implements ActionListener {
	private PositionDialog target;

	VariantChosenListener(PositionDialog target) {
		this.target = target;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		PositionDialog.handleVariantChosen(this.target, e);
	}
}
