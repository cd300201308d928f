/*
 * Reacts to any action event by having the parent VehicleFrame reload its vehicles.
 */
package app.ui.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActiveOnlyFilterListener implements ActionListener {

    private VehicleFrame frame;

    ActiveOnlyFilterListener(VehicleFrame parent) {
        frame = parent;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The event itself is never read.
        frame.loadVehicles();
    }
}
