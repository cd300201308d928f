package invoice.ui.calc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirstActionRelay implements ActionListener {
	private CalcView target;

	FirstActionRelay(CalcView target) {
		this.target = target;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		CalcView.access$000(this.target, e);
	}
}
