/*
 * Deletes the selected vehicles through the frame's shared table model and reloads the list only
 * when that delete returns true.
 */
package app.ui.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteListener implements ActionListener {
    private VehicleFrame frame;

    DeleteListener(VehicleFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (frame.tableModel.deleteSelected(frame)) {
            frame.loadVehicles();
        }
    }
}
