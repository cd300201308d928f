/*
 * Clears the vehicle list's search text, date ranges, tire-storage box and extra-field search,
 * then reloads the list.
 */
package app.ui.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearSearchListener implements ActionListener {
    private VehicleFrame frame;

    ClearSearchListener(VehicleFrame frame){
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        frame.searchField.setText(null);
        frame.inspectionRange.reset();
        frame.reviewRange.reset();
        // Active-only, own and customer vehicle boxes keep their state.
        frame.tireStorageCheck.setSelected(false);
        frame.extraSearch.reset();

        frame.loadVehicles();
    }
}
