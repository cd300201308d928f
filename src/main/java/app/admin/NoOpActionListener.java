/*
 * An action listener that keeps a reference to its ClubWindow but does nothing when an action
 * fires.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoOpActionListener implements ActionListener {

    private ClubWindow owner;

    NoOpActionListener(ClubWindow clubWindow) {
        this.owner = clubWindow;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
    }
}
