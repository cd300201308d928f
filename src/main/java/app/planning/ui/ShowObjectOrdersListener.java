/*
 * Forwards action events to the static TourPanel.onShowObjectOrders with the owning panel and
 * event, keeping the handling in TourPanel.
 */
package app.planning.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowObjectOrdersListener implements ActionListener
{
    private TourPanel owner;

    ShowObjectOrdersListener(TourPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        TourPanel.onShowObjectOrders(owner, event);
    }
}
