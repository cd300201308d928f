/*
 * Forwards each action event, together with the controller passed at construction, to the static
 * BackupController.onCheckMembership handler.
 */
package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CheckMembershipListener implements ActionListener {
    private BackupController owner;

    CheckMembershipListener(BackupController controller) {
        owner = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BackupController.onCheckMembership(owner, event);
    }
}
