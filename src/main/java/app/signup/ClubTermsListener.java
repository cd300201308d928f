/*
 * Forwards each action event, together with the controller passed at construction, to the static
 * BackupController.onClubTerms handler.
 */
package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClubTermsListener implements ActionListener {
    private BackupController owner;

    ClubTermsListener(BackupController controller) {
        owner = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BackupController.onClubTerms(owner, event);
    }
}
