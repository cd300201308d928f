/*
 * Deletes the account selected in a BankAccountPanel. With no selection it shows a message and
 * stops. After the user confirms, it removes the row from table KONTAKT_BANK by its bankId and
 * rebuilds the panel's list.
 */
package app.contact.dialog;

import Control.Main;
import Control.database.QueryResult;

import Tools.dialogs.MessageBox;

import app.contacts.BankAccount;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * @see app.contact.dialog.BankAccountPanel
 */
final class DeleteButtonListener
implements ActionListener {
    private BankAccountPanel panel;

    DeleteButtonListener(final BankAccountPanel panel) {
        this.panel = panel;
    }

    /**
     * Ausgewählte Bankverbindung löschen
     *
     * @param ae nicht benutzt
     */
    @Override
    public final void actionPerformed(final ActionEvent ae) {
        final BankAccountPanel outerPanel = panel;
        final BankAccount account = outerPanel.getSelectedAccount();
        if (account == null) {
            MessageBox.show(outerPanel, "Keine Bankverbindung gew\u00e4hlt.");
            return;
        }

        // If the user declines, the database and the list are left untouched.
        final boolean delete = MessageBox.confirm(account.toString() +
                                " wirklich l\u00f6schen?");
        if (delete) {
            final int bankId = account.bankId;

            // Bankverbindung löschen
            final QueryResult database = Main.getCachedDatabase();
            database.setSql("DELETE FROM KONTAKT_BANK WHERE id=" + bankId);
            database.executeSql();
            // The new model drops the deleted entry and clears the selection, and through the
            // selection listener the form is blanked.
            outerPanel.reloadList();
        }
    }
}
