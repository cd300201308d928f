/*
 * Forwards each action event, together with the controller passed at construction, to the static
 * BackupController.onClosePage handler.
 */
package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClosePageListener implements ActionListener {
    private BackupController owner;

    ClosePageListener(BackupController controller) {
        owner = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BackupController.onClosePage(owner, event);
    }
}
