package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionDelegate2 implements ActionListener {
    private BackupController owner;

    ActionDelegate2(BackupController controller) {
        owner = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BackupController.access$300(owner, event);
    }
}
