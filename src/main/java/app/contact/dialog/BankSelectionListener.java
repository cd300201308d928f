/*
 * Copies the BLZ, BIC and name of the bank picked in the panel's list back into the three bound
 * input fields.
 */
package app.contact.dialog;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class BankSelectionListener implements ListSelectionListener {

    /**
     * @see #valueChanged(javax.swing.event.ListSelectionEvent) 
     */
    private BankSearchPanel panel;

    BankSelectionListener(BankSearchPanel p) {
        this.panel = p;
    }

    
    @Override
    public final void valueChanged(ListSelectionEvent l) {
        final BankEntry entry;
        // A null selection, as when the list is cleared or its model replaced, is ignored.
        if ((entry = (BankEntry) panel.bankList.getSelectedValue()) == null) {
            return;
        }

        panel.blzField.setText(entry.blz);
        panel.bicField.setText(entry.bic);
        panel.nameField.setText(entry.name);
    }

}
