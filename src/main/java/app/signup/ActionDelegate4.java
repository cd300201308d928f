package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionDelegate4 implements ActionListener {
    private BackupController owner;

    ActionDelegate4(BackupController controller) {
        owner = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BackupController.access$500(owner, event);
    }
}
