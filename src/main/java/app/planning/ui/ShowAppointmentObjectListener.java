/*
 * Forwards action events to the static TourPanel.onShowAppointmentObject, passing the owning panel
 * and the event, so the handling itself lives in TourPanel.
 */
package app.planning.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowAppointmentObjectListener implements ActionListener
{
    private TourPanel owner;

    ShowAppointmentObjectListener(TourPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        TourPanel.onShowAppointmentObject(owner, event);
    }
}
