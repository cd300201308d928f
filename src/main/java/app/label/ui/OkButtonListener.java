/*
 * Copies the dialog's texts and count into its label, rejects an empty label with a message, and
 * otherwise saves it, marks the edit confirmed and hides the dialog.
 */
package app.label.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Tools.Strings;
import Tools.dialogs.MessageBox;

final class OkButtonListener  implements ActionListener{
	private LabelEditDialog dialog;
	OkButtonListener(LabelEditDialog d){ dialog = d;}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.label.field1 = dialog.senderArea.getText();
		dialog.label.field2 = dialog.recipientArea.getText();

		int tmp = Strings.toInt( dialog.countField.getText() );
		// Any count not above zero becomes 1, so the stored count is at least 1.
		if ( tmp <= 0 ) tmp = 1;
		
		dialog.label.count = tmp;

		// The label already holds the new values at this point, but on rejection the dialog stays
		// open and confirmed stays false.
		if (dialog.label.hasNoText()){
			MessageBox.show("Das Etikett darf nicht leer sein.");
			return;
		}
		
		dialog.label.save();
		dialog.confirmed = true;
		dialog.setVisible(false);
	}
	
}
