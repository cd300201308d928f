/*
 * On a double click, opens the edit dialog for the vehicle in the selected row. If the dialog
 * returns true, reloads the list and reselects that vehicle.
 */
package app.ui.input;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.vehicle.Vehicle;
import Tools.gui.forms.DialogLauncher;

final class RowDoubleClickListener extends MouseAdapter {
    private VehicleFrame frame;

    RowDoubleClickListener(VehicleFrame frame){
        this.frame = frame;
    }

    @Override
    public final void mouseReleased(final MouseEvent event) {
        if (event.getClickCount() == 2) {
            final int intId = frame.tableModel.getSelectedId();
            final Vehicle oVehicle = Vehicle.findById(intId);
            if (DialogLauncher.open(frame, VehicleListPanel.class, oVehicle, false, null, null)) {
                frame.loadVehicles();
                // Reselects by the id read before the reload, not by row index.
                frame.tableModel.selectId(intId);
            }
        }
    }
}
