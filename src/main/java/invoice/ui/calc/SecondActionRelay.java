package invoice.ui.calc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SecondActionRelay implements ActionListener {
	private PositionDialog target;

	SecondActionRelay(PositionDialog target) {
		this.target = target;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		PositionDialog.access$900(this.target, e);
	}
}
