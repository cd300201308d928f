package app.contact.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the contact dialog and discards the entries.
 */
final class CancelButtonListener implements ActionListener {

    /**
     * @see #actionPerformed(java.awt.event.ActionEvent) 
     */
    private ContactDialog dialog;

    CancelButtonListener(ContactDialog d) {
        this.dialog = d;
    }

    
    /**
     * ActionListener für den Abbrechen-Button. Schließt den Dialog, ohne zu
     * speichern.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // This only hides the dialog; saved stays false, so the caller sees that nothing was
        // saved.
        dialog.setVisible(false);
    }
}
