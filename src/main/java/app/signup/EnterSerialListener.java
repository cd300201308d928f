/*
 * Forwards each action event, together with the controller passed at construction, to the static
 * BackupController.onEnterSerial handler.
 */
package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnterSerialListener implements ActionListener {
    private BackupController owner;

    EnterSerialListener(BackupController controller) {
        owner = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BackupController.onEnterSerial(owner, event);
    }
}
