/*
 * On every key release in a JTextField, marks that field as the owner's active field and
 * recalculates, so results follow each keystroke.
 */
package invoice.ui.calc;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

final class FieldKeyHandler extends KeyAdapter {
	private InvoiceCalcPanel owner;

	FieldKeyHandler(InvoiceCalcPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		Object source;
		if ((source = e.getSource()) instanceof JTextField) {
			this.owner.activeField = (JTextField) source;
			this.owner.onFieldChanged();
		}
	}
}
