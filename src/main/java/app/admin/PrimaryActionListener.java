/*
 * Forwards every action event to extendSelected on the owning ClubWindow; the event object itself
 * is not read.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PrimaryActionListener implements ActionListener {

    private ClubWindow owner;

    PrimaryActionListener(ClubWindow clubWindow) {
        this.owner = clubWindow;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.extendSelected();
    }
}
