package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionDelegate3 implements ActionListener {
    private BackupController owner;

    ActionDelegate3(BackupController controller) {
        owner = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BackupController.access$400(owner, event);
    }
}
