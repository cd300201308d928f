/*
 * Handles the Prüfen button of ClubManagementPanel by calling ClubRegistration.findById for every
 * id selected in the panel's record table; the returned registrations are not kept.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import app.club.ClubRegistration;

final class CheckIdsListener implements ActionListener {

    private ClubManagementPanel owner;

    CheckIdsListener(ClubManagementPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        ArrayList<Integer> ids = this.owner.recordTable.getSelectedIds();
        for (Integer id : ids) {
            ClubRegistration.findById(id);
        }
    }
}
