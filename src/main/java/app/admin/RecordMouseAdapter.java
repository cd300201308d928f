/*
 * On a double click in the panel's table, opens the selected registration in a CustomerEditPanel.
 * When ActionRunner.run returns true, it refreshes the panel and reselects the record.
 */
package app.admin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import Tools.dialogs.ActionRunner;

import app.club.ClubRegistration;

final class RecordMouseAdapter extends MouseAdapter {

    private ClubManagementPanel owner;

    RecordMouseAdapter(ClubManagementPanel panel) {
        super();
        this.owner = panel;
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        // Requires exactly two clicks, so single and triple clicks are ignored.
        if (event.getClickCount() != 2) {
            return;
        }
        ClubRegistration club = ClubRegistration.findById(this.owner.recordTable.getSelectedId());

        if (club == null) {
            return;
        }

        boolean succeeded = ActionRunner.run(new CustomerEditPanel(club));
        if (succeeded) {
            this.owner.reselect(club);
        }
    }
}
