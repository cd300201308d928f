/*
 * Opens the tour edit dialog on a double click in the tour table and reloads the table when the
 * dialog call returns true. It reacts to mouseReleased with a click count of 2.
 */
package app.planning.ui;

import Tools.gui.forms.DialogLauncher;

import app.planning.model.Tour;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TourTableMouseAdapter extends MouseAdapter
{
    private TourInternalFrame owner;

    TourTableMouseAdapter(TourInternalFrame owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void mouseReleased(MouseEvent event)
    {
        MouseEvent clickEvent = event;
        Tour tour;
        // The conditions short-circuit in order: click count, then load, then open. open is
        // reached only with a non-null tour, and loadData runs only when open returns true.
        if (clickEvent.getClickCount() == 2 && (tour = Tour.load(this.owner.tourData.getSelectedRowId())) != null
            && DialogLauncher.open(this.owner, TourEditFrame.class, tour, false, null, true))
            this.owner.tourData.loadData();
    }
}
