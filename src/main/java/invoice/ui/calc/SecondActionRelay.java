package invoice.ui.calc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SecondActionRelay implements ActionListener {
	private CalcView target;

	SecondActionRelay(CalcView target) {
		this.target = target;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		CalcView.access$900(this.target, e);
	}
}
