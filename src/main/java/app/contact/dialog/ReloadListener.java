/*
 * Forwards each action event unchanged to the reload method of the AddressView it was built with.
 */
package app.contact.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadListener implements ActionListener {

    /**
     * @see #actionPerformed(java.awt.event.ActionEvent) 
     */
    private AddressView actions;

    ReloadListener(AddressView adressen) {
        this.actions = adressen;
    }

    
    /**
     * Reicht die Aktion an die Ansicht weiter.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        actions.reload(e);
    }
}
