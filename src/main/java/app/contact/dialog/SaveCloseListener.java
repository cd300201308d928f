package app.contact.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;


final class SaveCloseListener implements ActionListener {

    /**
     * @see #actionPerformed(java.awt.event.ActionEvent) 
     */
    private ContactDialog dialog;

    SaveCloseListener(ContactDialog d) {
        this.dialog = d;
    }

    
    /**
     * Speichert den Inhalt und schließt den Dialog.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        /* Parsen und Speichern */
        dialog.number = ContactEntry.save(dialog.entries, dialog.customerNumberField.getText());
        if (dialog.number <= 0) {
            return; // nicht gespeichert (die Meldung kam schon): der Dialog bleibt offen
        }
        // saved is set only after a positive number, so isSaved never reports a failed attempt.
        dialog.saved = true;

        // The dialog is hidden, not disposed, so the caller can read isSaved and getNumber once
        // the modal call returns.
        dialog.setVisible(false);
    }

}
