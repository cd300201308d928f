/*
 * Handles action events by calling loadVehicles on the VehicleFrame passed at construction, so
 * that frame must be non-null or each event throws.
 */
package app.ui.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TireStorageFilterListener implements ActionListener {

    private VehicleFrame frame;

    TireStorageFilterListener(VehicleFrame parent) {
        frame = parent;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        frame.loadVehicles();
    }
}
