/*
 * Creates an empty ClubRegistration and edits it in a CustomerEditPanel through ActionRunner.run.
 * Only when that returns true does it refresh the panel and select the new record by its id.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Tools.dialogs.ActionRunner;

import app.club.ClubRegistration;

final class NewRecordListener implements ActionListener {

    private ClubManagementPanel owner;

    NewRecordListener(ClubManagementPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        ClubRegistration newClub = new ClubRegistration();
        boolean saved = ActionRunner.run(new CustomerEditPanel(newClub));

        if (saved) {
            this.owner.reselect(newClub);
        }
    }
}
