/*
 * On an action event from a JTextField, such as pressing Enter in it, marks that field as the
 * owner's active field and triggers its recalculation.
 */
package invoice.ui.calc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

final class FieldActionHandler implements ActionListener {
	private InvoiceCalcPanel owner;

	FieldActionHandler(InvoiceCalcPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Object source;
		if ((source = e.getSource()) instanceof JTextField) {
			this.owner.activeField = (JTextField) source;
			this.owner.onFieldChanged();
		}
	}
}
