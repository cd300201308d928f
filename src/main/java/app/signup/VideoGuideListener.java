/*
 * Forwards each action event, together with the controller passed at construction, to the static
 * BackupController.onVideoGuide handler.
 */
package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class VideoGuideListener implements ActionListener {
    private BackupController owner;

    VideoGuideListener(BackupController controller) {
        owner = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BackupController.onVideoGuide(owner, event);
    }
}
