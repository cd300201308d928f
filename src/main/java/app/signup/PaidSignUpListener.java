/*
 * Forwards each action event, together with the controller passed at construction, to the static
 * BackupController.onPaidSignUp handler.
 */
package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PaidSignUpListener implements ActionListener {
    private BackupController owner;

    PaidSignUpListener(BackupController controller) {
        owner = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BackupController.onPaidSignUp(owner, event);
    }
}
