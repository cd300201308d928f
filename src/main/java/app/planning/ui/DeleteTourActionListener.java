/*
 * Handles the delete-tour button: asks the owner's ColumnTable to delete the selected row, passing
 * the frame as parent, and reloads the table only when that call returns true.
 */
package app.planning.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteTourActionListener implements ActionListener
{
    private TourInternalFrame owner;

    DeleteTourActionListener(TourInternalFrame owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        boolean deleted;
        if (deleted = this.owner.tourData.deleteSelected(this.owner))
            this.owner.tourData.loadData();
    }
}
