/*
 * Handles the print button. It loads the tour for the table's selected row id and passes the
 * result straight to AppActions.printTour, with no check in between.
 */
package app.planning.ui;

import app.actions.AppActions;
import app.planning.model.Tour;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PrintTourActionListener implements ActionListener
{
    private TourInternalFrame owner;

    PrintTourActionListener(TourInternalFrame owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        AppActions.printTour(Tour.load(this.owner.tourData.getSelectedRowId()));
    }
}
