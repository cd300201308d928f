/*
 * Forwards each mouse release, together with the controller passed at construction, to the static
 * BackupController.onOpenWikiLink handler.
 */
package app.signup;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ReleaseListener extends MouseAdapter {
    private BackupController owner;

    ReleaseListener(BackupController controller) {
        super();
        owner = controller;
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        BackupController.onOpenWikiLink(owner, event);
    }
}
