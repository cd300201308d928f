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
        WaitCursor.setWaiting(frame, true);

        final ArrayList<Vehicle> oVehicles = Vehicle.findAll();
        if (!TList.isEmpty(oVehicles)) {
            final File oTarget = FileTools.chooseSaveFileInDirectory("Exportieren...", null, "export.csv", "Export");
            final CsvWriter oWriter = new CsvWriter();
            for (Vehicle oVehicle : oVehicles) {
                oWriter.add("Nr.", oVehicle.registrationNumber);
                oWriter.add("aktiv", (oVehicle.inactive ? "" : "X"));
                oWriter.add("Hersteller", CodeLookup.getLookupName(oVehicle.manufacturerId, false));
                oWriter.add("Modell", CodeLookup.getLookupName(oVehicle.modelId, false));
                oWriter.add("Kunden-Nr.", oVehicle.getContactField());
                oWriter.add("Halter", oVehicle.getContactLabel());
                oWriter.add("Schlüssel 2", oVehicle.keyNumber2);
                oWriter.add("Schlüssel 3", oVehicle.keyNumber3);
                oWriter.add("Kennzeichen", oVehicle.licensePlate);
                oWriter.add("Leistung", oVehicle.power);
                oWriter.add("Hubraum", oVehicle.displacement);
                oWriter.add("Fahrgestell-Nr.", oVehicle.chassisNumber);
                oWriter.add("Baujahr", oVehicle.buildYear);
                oWriter.add("km-Stand", String.valueOf(oVehicle.mileage));
                oWriter.add("abgelesen", AppActions.formatDate(oVehicle.mileageDate));
                oWriter.add("HU", AppActions.formatDate(oVehicle.huDate));
                oWriter.add("AU", AppActions.formatDate(oVehicle.auDate));
                oWriter.add("Durchsicht", AppActions.formatDate(oVehicle.inspectionDate));
                oWriter.add("nächste HU", AppActions.formatDate(oVehicle.getNextHuDate()));
                oWriter.add("nächste AU", AppActions.formatDate(oVehicle.getNextAuDate()));
                oWriter.add("nächste Durchsicht", AppActions.formatDate(oVehicle.getNextInspectionDate()));
                oWriter.add("Erstzulassung", AppActions.formatDate(oVehicle.firstRegistrationDate));
                oWriter.add("Farbe", oVehicle.getColorName());
                oWriter.add("Farbcode", oVehicle.colorCode);
                oWriter.add("Motorcode", oVehicle.engineCode);
                oWriter.add("Radiocode", oVehicle.radioCode);
                oWriter.add("Bemerkungen", oVehicle.remarks);

                final ArrayList<FieldEntry> oFields = ExtraFieldStore.listFields("Kfz", oVehicle.extraFields);
                for (FieldEntry oField : oFields) {
                    oWriter.add(oField.name, oField.value);
                }

                oWriter.endRow();
            }
            oWriter.save(oTarget);
        }

        WaitCursor.setWaiting(frame, false);
    }
}
