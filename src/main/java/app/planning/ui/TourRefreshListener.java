/*
 * Reloads the selected tour and redisplays its total time, employees and appointment list, the
 * same steps TourSelectionListener takes. When loading returns null, an empty Tour is used, so the
 * labels are still overwritten.
 */
package app.planning.ui;

import Tools.dates.DateShifter;

import app.planning.model.Tour;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TourRefreshListener implements ActionListener
{
    private TourInternalFrame owner;

    TourRefreshListener(TourInternalFrame owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        Tour tour = Tour.load(this.owner.tourData.getSelectedRowId());
        if (tour == null)
            tour = new Tour();

        this.owner.hoursLabel.setText(DateShifter.formatMinutes(tour.getTotalMinutes()) + " h");
        this.owner.employeesLabel.setText(tour.getEmployees());
        // A fresh instance of this listener goes to setItems, as in the selection listener, so the
        // rebuilt list carries the same refresh behaviour.
        TourRefreshListener refreshListener = new TourRefreshListener(this.owner);

        this.owner.appointmentList.setItems(tour.getItems(), AppointmentInfoPanel.class, false, false, null, refreshListener);
    }
}
