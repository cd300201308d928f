package invoice.ui.calc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirstActionRelay implements ActionListener {
	private PositionDialog target;

	FirstActionRelay(PositionDialog target) {
		this.target = target;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		PositionDialog.access$000(this.target, e);
	}
}
