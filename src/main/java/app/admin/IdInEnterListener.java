/*
 * Pressing Enter in the ID-list field clicks the panel's refresh button, so refresh runs with all
 * current filter values.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IdInEnterListener implements ActionListener {
    private ClubManagementPanel owner;

    IdInEnterListener(ClubManagementPanel panel) {
        super();
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.refreshButton.doClick();
    }
}
