/*
 * Handles the new-tour button: opens the tour edit dialog on a fresh Tour with the frame as
 * parent, then reloads the tour table. The reload ignores the result of open and always runs once
 * open has returned.
 */
package app.planning.ui;

import Tools.gui.forms.DialogLauncher;

import app.planning.model.Tour;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewTourActionListener implements ActionListener
{
    private TourInternalFrame owner;

    NewTourActionListener(TourInternalFrame owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        DialogLauncher.open(this.owner, TourEditFrame.class, new Tour(), true, null, true);
        this.owner.tourData.loadData();
    }
}
