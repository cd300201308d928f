/*
 * Deletes the registration selected in ClubManagementPanel after confirmation. It looks up the
 * record by the selected id, builds a detail text with bank data, program name and dates, and asks
 * through MessageBox.confirm. After the delete it looks up the id again, and refreshes the panel
 * only when that lookup returns null.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Tools.dialogs.MessageBox;
import Tools.files.DetailBuilder;

import app.club.ClubRegistration;
import app.actions.AppActions;

final class DeleteListener implements ActionListener {

    private ClubManagementPanel owner;

    DeleteListener(ClubManagementPanel panel) {
        this.owner = panel;
    }

    /**
     * Shows the selected club and asks for deletion.
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // When findById returns null, the listener stops without showing a dialog.
        ClubRegistration club = ClubRegistration.findById(this.owner.recordTable.getSelectedId());
        if (club == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        DetailBuilder details = new DetailBuilder(3);
        details.setTitle(club.getDisplayName());
        details.addRow("Konto", (Object) club.accountNumber);
        details.addRow("BLZ", (Object) club.bankCode);
        details.addRow("Bank", (Object) club.bankName);
        details.addRow("IBAN", (Object) club.iban);
        details.addRow("BIC", (Object) club.bic);
        details.addRow("Land", (Object) club.country);
        details.addGap();
        String programName;
        // Known program keys map to display names; for example, Collector shows as Sammlerscout.
        // Any other value is shown unchanged.
        if (club.program.equals("Mailer")) {
            programName = "Termin-/Kontaktverwaltung";
        } else if (club.program.equals("Collector")) {
            programName = "Sammlerscout";
        } else if (club.program.equals("VerwaltungBusiness")) {
            programName = "VerwaltungBusiness";
        } else if (club.program.equals("Verein")) {
            programName = "Vereinsverwaltung";
        } else if (club.program.equals("Breeder")) {
            programName = "Züchter-/Halter-Software";
        } else {
            programName = club.program;
        }

        details.addRow("Programm", (Object) programName);
        details.addRow("Angemeldet", (Object) AppActions.formatDate(club.registeredDate));
        details.addRow("Ablauf", (Object) AppActions.formatDate(club.expiryDate));

        message.append(details.build());
        message.append("\n\nWirklich löschen?");

        boolean confirmed = MessageBox.confirm(message.toString());

        if (confirmed) {
            boolean success = false;
            // Ids of zero or below skip the delete, which leaves success false and the panel
            // unrefreshed.
            if (club.id > 0) {
                ClubRegistration.delete(club.id);
                // Verify that this was successful
                ClubRegistration up = ClubRegistration.findById(club.id);
                if (up == null) {
                    // Clears the id on the held object once the row can no longer be found.
                    club.id = 0;
                    success = true;
                }
            }
            if (success) {
                this.owner.refresh();
            }

        }
    }
}
