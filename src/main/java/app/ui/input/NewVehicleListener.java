/*
 * Creates a new vehicle. A VehicleData with a null argument is run through ActionRunner, and only
 * if that returns true is the vehicle dialog opened. The list reloads when the dialog returns
 * true.
 */
package app.ui.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Tools.dialogs.ActionRunner;
import Tools.gui.forms.DialogLauncher;

final class NewVehicleListener implements ActionListener {
    private VehicleFrame frame;

    NewVehicleListener(VehicleFrame frame){
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        final VehicleData data = new VehicleData(null);

        if (ActionRunner.run(data)) {

            if (DialogLauncher.open(frame, VehicleListPanel.class, data.getVehicle(), true, null, null)) {
                frame.loadVehicles();
            }
        }
    }
}
