/*
 * Hides the edit dialog without setting its confirmed flag, so the blocked edit call returns
 * false.
 */
package app.label.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener  implements ActionListener{
	private LabelEditDialog dialog;
	CancelButtonListener(LabelEditDialog d){ dialog = d;}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		dialog.setVisible(false);
	}
	
}
