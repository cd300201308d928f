/*
 * Forwards every action event to markDebited on the owning ClubWindow; the event object itself is
 * not read.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SecondaryActionListener implements ActionListener {

    private ClubWindow owner;

    SecondaryActionListener(ClubWindow clubWindow) {
        this.owner = clubWindow;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.markDebited();
    }
}
