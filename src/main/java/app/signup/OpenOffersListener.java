/*
 * Forwards each action event, together with the controller passed at construction, to the static
 * BackupController.onOpenOffers handler.
 */
package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenOffersListener implements ActionListener {
    private BackupController owner;

    OpenOffersListener(BackupController controller) {
        owner = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BackupController.onOpenOffers(owner, event);
    }
}
