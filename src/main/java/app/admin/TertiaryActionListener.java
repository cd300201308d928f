/*
 * Forwards every action event to blockSelected on the owning ClubWindow; the event object itself
 * is not read.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TertiaryActionListener implements ActionListener {

    private ClubWindow owner;

    TertiaryActionListener(ClubWindow clubWindow) {
        this.owner = clubWindow;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.blockSelected();
    }
}
