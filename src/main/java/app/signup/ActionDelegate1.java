package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionDelegate1 implements ActionListener {
    private BackupController owner;

    ActionDelegate1(BackupController controller) {
        owner = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BackupController.access$200(owner, event);
    }
}
