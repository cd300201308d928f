/*
 * Handles presses on the contact dialog's number button. The right button opens the numbering
 * settings for the contact number, and any other button generates a number into the customer
 * number field.
 */
package app.contact.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import Tools.dialogs.AutoNumberer;

final class NumberButtonMouseListener extends MouseAdapter {

    /**
     * @see #mousePressed(java.awt.event.MouseEvent) 
     */
    private ContactDialog dialog;

    NumberButtonMouseListener(ContactDialog c) {
        this.dialog = c;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
            AutoNumberer.openSettings(dialog.numberButton, "AUTONUM_KONTAKT-NR", dialog.customerNumberLabel.getText());
        } else {
            AutoNumberer.generateNumber("AUTONUM_KONTAKT-NR", dialog.customerNumberField);
        }
    }

    
}
