/*
 * Puts keyboard focus in the recipient text area the first time the edit dialog window is made
 * visible.
 */
package app.label.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class LabelEditWindowListener  extends WindowAdapter{
	private LabelEditDialog dialog;
	LabelEditWindowListener(LabelEditDialog d){ dialog = d;}

	@Override
	public final void windowOpened(WindowEvent arg0) {
		dialog.recipientArea.requestFocus();
	}
	
}
