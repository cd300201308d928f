/*
 * Exports every stored vehicle to a CSV file the user picks, not just the rows the frame's filters
 * show. Vehicle.findAll supplies the records, and each one becomes a row of fixed columns followed
 * by its extra fields. The CsvWriter collects all rows before one write at the end, and the frame
 * shows a busy cursor for the whole run.
 */
package app.ui.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import app.actions.AppActions;
import app.ui.WaitCursor;
import app.vehicle.Vehicle;
import app.export.CsvWriter;
import Tools.codes.CodeLookup;
import Tools.files.FileTools;
import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;

import system.tools.TList;

final class ExportListener implements ActionListener {
    private VehicleFrame frame;

    ExportListener(VehicleFrame frame){
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The busy cursor is set before the query and cleared at the end of the method; with no
        // vehicles, nothing else happens.
        WaitCursor.setBusy(frame, true);

        final ArrayList<Vehicle> oVehicles = Vehicle.findAll();
        if (!TList.isEmpty(oVehicles)) {
            // The save dialog is shown once, before any row is built.
            final File oTarget = FileTools.chooseSaveFileInDirectory("Exportieren...", null, "export.csv", "Export");
            final CsvWriter oWriter = new CsvWriter();
            for (Vehicle oVehicle : oVehicles) {
                oWriter.addField("Nr.", oVehicle.registrationNumber);
                // The flag is inverted: an active vehicle (inactive false) gets "X", and an
                // inactive one gets an empty cell.
                oWriter.addField("aktiv", (oVehicle.inactive ? "" : "X"));
                // Ids are turned into display names through CodeLookup rather than exported raw.
                oWriter.addField("Hersteller", CodeLookup.getName(oVehicle.manufacturerId, false));
                oWriter.addField("Modell", CodeLookup.getName(oVehicle.modelId, false));
                oWriter.addField("Kunden-Nr.", oVehicle.getContactField());
                oWriter.addField("Halter", oVehicle.getContactLabel());
                oWriter.addField("Schlüssel 2", oVehicle.keyNumber2);
                oWriter.addField("Schlüssel 3", oVehicle.keyNumber3);
                oWriter.addField("Kennzeichen", oVehicle.licensePlate);
                oWriter.addField("Leistung", oVehicle.power);
                oWriter.addField("Hubraum", oVehicle.displacement);
                oWriter.addField("Fahrgestell-Nr.", oVehicle.chassisNumber);
                oWriter.addField("Baujahr", oVehicle.buildYear);
                oWriter.addField("km-Stand", String.valueOf(oVehicle.mileage));
                oWriter.addField("abgelesen", AppActions.formatDate(oVehicle.mileageDate));
                oWriter.addField("HU", AppActions.formatDate(oVehicle.huDate));
                oWriter.addField("AU", AppActions.formatDate(oVehicle.auDate));
                oWriter.addField("Durchsicht", AppActions.formatDate(oVehicle.inspectionDate));
                // Next-due dates come from Vehicle's getters rather than from stored fields.
                oWriter.addField("nächste HU", AppActions.formatDate(oVehicle.getNextHuDate()));
                oWriter.addField("nächste AU", AppActions.formatDate(oVehicle.getNextAuDate()));
                oWriter.addField("nächste Durchsicht", AppActions.formatDate(oVehicle.getNextInspectionDate()));
                oWriter.addField("Erstzulassung", AppActions.formatDate(oVehicle.firstRegistrationDate));
                oWriter.addField("Farbe", oVehicle.getColorName());
                oWriter.addField("Farbcode", oVehicle.colorCode);
                oWriter.addField("Motorcode", oVehicle.engineCode);
                oWriter.addField("Radiocode", oVehicle.radioCode);
                oWriter.addField("Bemerkungen", oVehicle.remarks);

                // Extra fields stored under "Kfz" for this vehicle's id follow the fixed columns.
                // Each field's name is passed where the fixed columns pass their header text.
                final ArrayList<FieldEntry> oFields = ExtraFieldStore.loadFields("Kfz", oVehicle.id);
                for (FieldEntry oField : oFields) {
                    oWriter.addField(oField.name, oField.value);
                }

                // writeRow ends this vehicle's row before the next iteration.
                oWriter.writeRow();
            }
            // Nothing is written when no target file was returned, and the rows built above are
            // discarded.
            if (oTarget != null) oWriter.writeTo(oTarget);
        }

        WaitCursor.setBusy(frame, false);
    }
}
