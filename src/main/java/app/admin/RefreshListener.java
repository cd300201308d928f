/*
 * Runs the panel's refresh for the Aktualisieren button, which the Enter listeners of the filter
 * fields also click in code.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener {

    private ClubManagementPanel owner;

    RefreshListener(ClubManagementPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.refresh();
    }
}
