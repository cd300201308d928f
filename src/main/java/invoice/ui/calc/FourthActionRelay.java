package invoice.ui.calc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FourthActionRelay implements ActionListener {
	private PositionDialog target;

	FourthActionRelay(PositionDialog target) {
		this.target = target;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		PositionDialog.access$1100(this.target, e);
	}
}
