/*
 * Copies the form into the selected account, or into a new one when none is selected, and saves it
 * with the panel's contact id (0 for own accounts). It then rebuilds the list and reselects the
 * saved entry by bankId, so the form shows the stored data again.
 */
package app.contact.dialog;

import app.contacts.BankAccount;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

/**
 * @see app.contact.dialog.BankAccountPanel
 */
final class SaveButtonListener
implements ActionListener {
    private BankAccountPanel panel;

    SaveButtonListener(final BankAccountPanel panel) {
        this.panel = panel;
    }


    /**
     * Speichert die Formulardaten in die ausgewählte oder eine neue Bankverbindung
     */
    @Override
    public final void actionPerformed(final ActionEvent ae) {
        final BankAccountPanel outerPanel = panel;
        BankAccount account = outerPanel.getSelectedAccount();
        // No selection, for example after the new button, means a new record is created.
        if (account == null) {
            account = new BankAccount();
        }

        account.title = outerPanel.nameField.getText();
        account.holder = outerPanel.holderField.getText();
        account.accountNumber = outerPanel.accountNumberField.getText();
        account.bankCode = outerPanel.blzField.getText();
        account.bankName = outerPanel.bankField.getText();
        account.iban = outerPanel.ibanField.getText();
        account.bic = outerPanel.bicField.getText();
        account.contactId = outerPanel.getContactId();

        account.save();
        // reloadList puts fresh objects in a new model, so the saved object is not in the list;
        // the match below is made by bankId.
        outerPanel.reloadList();

        final int bankId = account.bankId;
        // gespeicherten Eintrag wählen
        final DefaultListModel model = (DefaultListModel)
                                       panel.bankList.getModel();
        // The first entry with an equal bankId is selected. If none matches, the list stays
        // unselected and the form is blanked.
        for (final Object object : model.toArray()) {
            if (object instanceof BankAccount) {
                final BankAccount entry = (BankAccount) object;
                if (entry.bankId == bankId) {
                    // true scrolls the entry into view. The selection event then refills the form
                    // from the reloaded entry.
                    panel.bankList.setSelectedValue(entry, true);
                    break;
                }
            }
        }
    }
}
