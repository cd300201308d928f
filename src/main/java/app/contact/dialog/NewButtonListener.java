/*
 * Prepares the BankAccountPanel form for a new account. Clearing the list selection means a later
 * save creates a new record instead of overwriting the selected one.
 */
package app.contact.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * @see app.contact.dialog.BankAccountPanel
 */
final class NewButtonListener
implements ActionListener {
    private BankAccountPanel panel;

    NewButtonListener(final BankAccountPanel panel) {
        this.panel = panel;
    }


    /**
     * Selektion der Liste abwählen und alle Felder leeren
     */
    @Override
    public final void actionPerformed(final ActionEvent ae) {
        panel.bankList.clearSelection();
        // Also needed when nothing was selected: clearSelection then fires no event, and without
        // this call the form would keep its old text.
        panel.showAccount(null);
    }
}
