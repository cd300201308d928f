/*
 * Fills a document template chosen in an Exporter with the data of the vehicle open in a
 * VehicleListPanel, then displays the result. The panel's input is collected first and the model
 * is read afterwards. A null model, or a template that DocumentPrinter cannot open, ends the
 * action without output. Owner data is looked up only when the template asks for it, and the
 * vehicle's extra fields are written last. The dialog shows a busy cursor throughout.
 */
package app.ui.input;

import app.actions.AppActions;
import app.contacts.ContactAddress;
import app.contacts.ContactLink;
import app.print.DocumentPrinter;
import app.ui.WaitCursor;
import app.vehicle.Vehicle;
import app.printing.documents.OdtDocument;
import Tools.codes.CodeLookup;
import Tools.printing.Exporter;
import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JDialog;

import system.tools.TList;

final class PrintFormAction implements ActionListener {
    /**
     * Dialog that shows the busy cursor while the form is filled.
     */
    private JDialog dialog;
    /**
     * Source of the selected template file.
     */
    private Exporter fileSelection;
    private VehicleListPanel owner;

    PrintFormAction(VehicleListPanel owner, JDialog dialog, Exporter fileSelection) {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.fileSelection = fileSelection;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        WaitCursor.setBusy(dialog, true);
        // Runs before getModel, so whatever collectData updates from the form is in place when the
        // fields are filled.
        owner.collectData();

        final Vehicle oVehicle = (Vehicle) owner.getModel();
        if (oVehicle != null) {
            File oTemplateFile = fileSelection.getSelectedTemplate();
            OdtDocument oDocument = DocumentPrinter.openTemplate(oTemplateFile);
            if (oDocument != null) {
                // Datum is today's date from Calendar.getInstance(), formatted the same way as the
                // vehicle dates.
                oDocument.setField("Datum", AppActions.formatDate(Calendar.getInstance()));

                oDocument.setField("Nr.", oVehicle.registrationNumber);
                oDocument.setField("Hersteller", CodeLookup.getName(oVehicle.manufacturerId, false));
                oDocument.setField("Modell", CodeLookup.getName(oVehicle.modelId, false));

                // A name with a comma, such as "Halter, Besitzer", is a single field name string.
                // The owner label and customer number are set only when the template has that
                // field.
                if (oDocument.hasField("Halter, Besitzer")) {
                    oDocument.setField("Halter, Besitzer", oVehicle.getContactLabel());
                    oDocument.setField("HalterNr, BesitzerNr", oVehicle.getContactField());
                }

                if (oDocument.hasField("HalterAdresse, BesitzerAdresse")) {
                    // ContactAddress and ContactLink are queried only when the template contains
                    // the matching field, and the entries are joined one per line.
                    final ArrayList oAddresses = ContactAddress.listByContact(oVehicle.contactId);
                    oDocument.setField("HalterAdresse, BesitzerAdresse", TList.listToString(oAddresses, "\n", true));
                }

                if (oDocument.hasField("HalterKontakt, BesitzerKontakt")) {
                    final ArrayList oLinks = ContactLink.findByContact(oVehicle.contactId);
                    oDocument.setField("HalterKontakt, BesitzerKontakt", TList.listToString(oLinks, "\n", true));
                }

                oDocument.setField("Nr.", oVehicle.registrationNumber);
                oDocument.setField("Kennzeichen, Bezeichnung", oVehicle.licensePlate);
                oDocument.setField("Baujahr", oVehicle.buildYear);
                oDocument.setField("Bemerkungen", oVehicle.remarks);
                oDocument.setField("Betriebsstunden", oVehicle.operatingHours);
                oDocument.setField("Fgst-Nr., Serien-Nr.", oVehicle.chassisNumber);
                oDocument.setField("Schlüssel2", oVehicle.keyNumber2);
                oDocument.setField("Schlüssel3", oVehicle.keyNumber3);
                oDocument.setField("Erstzulassung", AppActions.formatDate(oVehicle.firstRegistrationDate));
                oDocument.setField("Leistung", oVehicle.power);
                oDocument.setField("Hubraum", oVehicle.displacement);
                oDocument.setField("km-Stand", String.valueOf(oVehicle.mileage));
                oDocument.setField("abgelesen", AppActions.formatDate(oVehicle.mileageDate));
                oDocument.setField("Farbe", oVehicle.getColorName());
                oDocument.setField("Farbcode", oVehicle.colorCode);
                oDocument.setField("Motorcode", oVehicle.engineCode);
                oDocument.setField("Radiocode", oVehicle.radioCode);

                oDocument.setField("LetzteHU, LetzteUVV", AppActions.formatDate(oVehicle.huDate));
                oDocument.setField("NächsteHU, NächsteUVV", AppActions.formatDate(oVehicle.getNextHuDate()));
                oDocument.setField("LetzteAU", AppActions.formatDate(oVehicle.auDate));
                oDocument.setField("NächsteAU", AppActions.formatDate(oVehicle.getNextAuDate()));
                oDocument.setField("LetzteDurchsicht", AppActions.formatDate(oVehicle.inspectionDate));
                oDocument.setField("NächsteDurchsicht", AppActions.formatDate(oVehicle.getNextInspectionDate()));

                // These are set after all fixed fields, so an extra field sharing a fixed field's
                // name is the later setField call for that name.
                final ArrayList<FieldEntry> oFields =
                        (ArrayList<FieldEntry>) ExtraFieldStore.loadFields("Kfz", oVehicle.id);
                for (FieldEntry oField : oFields) {
                    oDocument.setField(oField.name, oField.value);
                }
                // The document is shown only when a template was opened; no save step happens
                // here.
                oDocument.display();
            }
        }

        // This line is also reached after a null vehicle or a template that could not be opened.
        WaitCursor.setBusy(dialog, false);
    }
}
