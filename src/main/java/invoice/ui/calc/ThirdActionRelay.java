package invoice.ui.calc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ThirdActionRelay implements ActionListener {
	private CalcView target;

	ThirdActionRelay(CalcView target) {
		this.target = target;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		CalcView.access$1000(this.target, e);
	}
}
