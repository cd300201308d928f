/*
 * Keeps the BankAccountPanel form in step with its list: on each selection event the form shows
 * the selected account, or a blank new account when nothing is selected.
 */
package app.contact.dialog;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * @see app.contact.dialog.BankAccountPanel
 */
final class BankListSelectionListener
implements ListSelectionListener {
    private BankAccountPanel panel;

    BankListSelectionListener(final BankAccountPanel panel) {
        this.panel = panel;
    }


    /**
     * Zeigt die Einzelangaben der Bankverbindung im Formular
     */
    @Override
    public final void valueChanged(final ListSelectionEvent listSelectionEvent) {
        // getValueIsAdjusting is not checked, so a single mouse action can call showAccount more
        // than once.
        panel.showAccount(panel.getSelectedAccount());
    }
}
