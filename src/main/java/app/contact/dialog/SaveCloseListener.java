package app.contact.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Control.database.InsertResult;
import app.actions.AppActions;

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
        dialog.number = InsertResult.insert(dialog.entries, dialog.customerNumberField.getText());
        if (dialog.number > 0) {
            dialog.saved = true;
        }

        AppActions.createContactFromId(dialog.number);
        dialog.setVisible(false);
    }

}
