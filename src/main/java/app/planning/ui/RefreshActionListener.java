/*
 * Action listener that forwards every action event to the refresh method of the TourPanel it was
 * constructed with.
 */
package app.planning.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener implements ActionListener
{
    private TourPanel owner;

    RefreshActionListener(TourPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        this.owner.refresh();
    }
}
