/*
 * Writes the table's selected ids to standard error in list form, for example [4, 17], and changes
 * nothing.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PrintIdsListener implements ActionListener {

    private ClubManagementPanel owner;

    PrintIdsListener(ClubManagementPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        System.err.println(this.owner.recordTable.getSelectedIds());
    }
}
