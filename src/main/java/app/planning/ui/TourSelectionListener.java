/*
 * On each selection change in the tour table, loads the tour for the selected row id and fills the
 * frame's detail side. It writes the formatted total minutes with " h", the employee text, and one
 * AppointmentInfoPanel per tour item. When load returns null, an empty Tour is shown instead, so
 * details from the previous selection are replaced.
 */
package app.planning.ui;

import Tools.dates.DateShifter;

import app.planning.model.Tour;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class TourSelectionListener implements ListSelectionListener
{
    private TourInternalFrame owner;

    TourSelectionListener(TourInternalFrame owner)
    {
        this.owner = owner;
    }

    @Override
    public final void valueChanged(ListSelectionEvent event)
    {
        Tour tour = Tour.load(this.owner.tourData.getSelectedRowId());
        if (tour == null)
            tour = new Tour();

        this.owner.hoursLabel.setText(DateShifter.formatMinutes(tour.getTotalMinutes()) + " h");
        this.owner.employeesLabel.setText(tour.getEmployees());
        // setItems receives a TourRefreshListener bound to the same frame, which repeats these
        // same steps for the current selection.
        TourRefreshListener refreshListener = new TourRefreshListener(this.owner);

        this.owner.appointmentList.setItems(tour.getItems(), AppointmentInfoPanel.class, false, false, null, refreshListener);
    }
}
