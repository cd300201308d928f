/*
 * Reloads the vehicle list when the customer-vehicles box changes; loadVehicles reads the box's
 * new state itself.
 */
package app.ui.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CustomerFilterListener implements ActionListener {
    private VehicleFrame frame;

    CustomerFilterListener(VehicleFrame frame){
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        frame.loadVehicles();
    }
}
