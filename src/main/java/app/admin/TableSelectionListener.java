/*
 * Recomputes the panel's count label on every table selection change, so the selected number stays
 * current; setUpTables registers it on recordTable.
 */
package app.admin;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class TableSelectionListener implements ListSelectionListener {

    private ClubManagementPanel owner;

    TableSelectionListener(ClubManagementPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void valueChanged(ListSelectionEvent event) {
        this.owner.updateCountLabel();
    }
}
