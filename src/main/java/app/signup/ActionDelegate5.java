package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionDelegate5 implements ActionListener {
    private BackupController owner;

    ActionDelegate5(BackupController controller) {
        owner = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BackupController.access$600(owner, event);
    }
}
