/*
 * Edit dialog for one Vehicle, which is the dialog model that every page casts and shares. The
 * data page is always present. The extra-fields and tyre pages exist only for a saved vehicle (id
 * > 0). A print button uses the templates from the Faktura folder. DataPage reads edition flags
 * from InvoiceSettings to choose its labels and to hide rows, and each page loads the vehicle in
 * reload; DataPage also writes it back in saveData. save stores the vehicle and then refreshes the
 * extra-fields panel if it exists.
 */
package app.ui.input;

import Control.AppConfig;
import Tools.codes.CodeLookup;
import Tools.fields.ContactSelector;
import Tools.fields.DetailPanel;
import Tools.files.ButtonFactory;
import Tools.gui.forms.DialogLauncher;
import Tools.gui.forms.FormTab;
import Tools.printing.Exporter;
import Tools.widgets.DateField;
import Layouts.FormularLayout;
import app.invoice.InvoiceSettings;
import app.actions.AppActions;
import app.modules.ComboBoxUtil;
import app.vehicle.Tyre;
import app.vehicle.Vehicle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.pushingpixels.flamingo.api.common.JCommandButton;

import system.tools.TC;

/**
 * Bearbeitungsdialog eines Fahrzeugs ({@link DialogLauncher}, Datensatz: {@link Vehicle}): Fahrzeugdaten mit
 * Prüfterminen, für gespeicherte Fahrzeuge die weiteren Daten ("Kfz"); daneben der Druck eines Datenblatts
 * ({@link PrintFormAction}, Vorlagen in Druckvorlagen/Faktura/Fahrzeug). Die Beschriftungen folgen der Edition.
 */
public final class VehicleListPanel extends DialogLauncher {

    /**
     * Created only in addTabs, and only for a saved vehicle. It stays null for a new one, which
     * save checks.
     */
    private DetailPanel extraFields;

    @Override
    protected void addTabs() {
        addTab(new DataPage());
        // The extra tabs need an id: FieldsPage loads by vehicle id, and TyrePage keeps only tyres
        // whose vehicleId equals it.
        if (((Vehicle) getModel()).id > 0) {
            extraFields = new DetailPanel("Kfz");
            addTab(new FieldsPage(extraFields));
            addTab(new TyrePage());
        }
        // A single Exporter on the "Fahrzeug" templates in the Faktura templates path. It is
        // passed both to the button and to PrintFormAction.
        Exporter templates = new Exporter(new File(AppConfig.getTemplatesPath("Faktura")), "Fahrzeug", null);
        JCommandButton printButton = ButtonFactory.createButton("Drucken", "Vorlage", "/smp1/drucken.png",
                new Dimension(130, 50), templates, true);
        printButton.addActionListener(new PrintFormAction(this, getDialog(), templates));
        addAccessory(printButton);
    }

    @Override
    protected String getDialogTitle() {
        Vehicle vehicle = (Vehicle) getModel();
        // The title for an existing vehicle uses the vehicle's own string form.
        return vehicle.id > 0 ? "Fahrzeug bearbeiten: " + vehicle : "Neues Fahrzeug";
    }

    @Override
    protected boolean save() {
        ((Vehicle) getModel()).save();
        if (extraFields != null) {
            extraFields.refresh(); // nur, wenn die Seite geladen wurde
        }
        return true;
    }

    /** Seite "Weitere Daten": die eigenen Felder des Fahrzeugs, gespeichert mit dem Dialog. */
    private static final class FieldsPage extends FormTab {
        /**
         * Supplied by the dialog, so the dialog's save refreshes the same panel this page shows.
         */
        private final DetailPanel fields;

        FieldsPage(DetailPanel fields) {
            setLayout(new BorderLayout());
            this.fields = fields;
        }

        @Override
        protected String getTitle() {
            return "Weitere\nDaten";
        }

        @Override
        protected void initView() {
            // The panel is added when the view is set up. The data comes from reload, by vehicle
            // id.
            add(fields, BorderLayout.CENTER);
        }

        @Override
        protected void reload() {
            fields.load(((Vehicle) getModel()).id);
        }
    }

    /** Seite "Reifen": die für das Fahrzeug eingelagerten Reifen (Reifen-Einlagerung des Halters). */
    private static final class TyrePage extends FormTab {
        /**
         * Seven columns with no rows at first; reload refills them on every call.
         */
        private final DefaultTableModel rows = new DefaultTableModel(new Object[] {"Bezeichnung", "Anzahl", "Gr\u00f6\u00dfe",
                "eingelagert", "bezahlt bis", "Lagerung", "Bemerkungen"}, 0);

        TyrePage() {
            setLayout(new BorderLayout());
        }

        @Override
        protected String getTitle() {
            return "Reifen";
        }

        @Override
        protected boolean isReminderType() {
            // True for every edition except the delivery-note edition.
            return !InvoiceSettings.isDeliveryNote();
        }

        @Override
        protected void initView() {
            JTable table = new JTable(rows);
            // A null editor for Object.class leaves the DefaultTableModel cells, whose class is
            // Object, with no editor, so the table is read-only.
            table.setDefaultEditor(Object.class, null);
            add(new JScrollPane(table), BorderLayout.CENTER);
        }

        @Override
        protected void reload() {
            Vehicle vehicle = (Vehicle) getModel();
            // Clears the rows first, so repeated reloads never duplicate entries.
            rows.setRowCount(0);
            // Tyres are fetched for the holder and filtered to this vehicle, which skips tyres
            // stored for the holder's other vehicles.
            for (Object entry : Tyre.findByContact(vehicle.contactId)) {
                Tyre tyre = (Tyre) entry;
                if (tyre.vehicleId == vehicle.id) {
                    rows.addRow(new Object[] {tyre.description, tyre.quantity, tyre.size, AppActions.formatDate(tyre.storedDate),
                            AppActions.formatDate(tyre.paidUntil), tyre.storage, tyre.tyreRemarks});
                }
            }
        }
    }

    /** Seite "Fahrzeug": Stammdaten, Zählerstand und Prüftermine (Datum der letzten Prüfung und Abstand in Monaten). */
    private static final class DataPage extends FormTab {
        /**
         * Edition flags, read once per page. Several can be true at the same time. The label
         * choices below test rail before repair, and car is true only when none of the other three
         * is set.
         */
        private final boolean rail = InvoiceSettings.isReminder();
        private final boolean repair = InvoiceSettings.isDeliveryNote();
        /**
         * machine also covers the secondary-invoice edition, which the HU label below separates
         * out as "UVV".
         */
        private final boolean machine = InvoiceSettings.isSecondaryInvoice() || InvoiceSettings.isCreditNote();
        private final boolean car = !rail && !repair && !machine;

        private final JTextField numberField = new JTextField(12);
        private final JCheckBox inactiveBox = new JCheckBox("inaktiv");
        private final ContactSelector holderField = new ContactSelector();
        private final JTextField plateField = new JTextField();
        private final JComboBox<Object> makeBox = new JComboBox<>();
        private final JComboBox<Object> modelBox = new JComboBox<>();
        private final JTextField chassisField = new JTextField();
        private final JTextField key2Field = new JTextField(5);
        private final JTextField key3Field = new JTextField(5);
        private final JTextField powerField = new JTextField();
        private final JTextField displacementField = new JTextField();
        private final JTextField engineCodeField = new JTextField();
        private final JTextField radioCodeField = new JTextField();
        private final JComboBox<Object> colorBox = new JComboBox<>();
        private final JTextField colorCodeField = new JTextField(8);
        private final JTextField buildYearField = new JTextField();
        private final JTextField hoursField = new JTextField();
        private final DateField firstRegistrationField = new DateField();
        private final JTextField mileageField = new JTextField(8);
        private final DateField mileageDateField = new DateField();
        private final DateField huField = new DateField();
        private final JTextField huMonthsField = new JTextField(3);
        private final DateField auField = new DateField();
        private final JTextField auMonthsField = new JTextField(3);
        private final DateField inspectionField = new DateField();
        private final JTextField inspectionMonthsField = new JTextField(3);
        private final JTextField inspectionKmField = new JTextField(8);
        private final JTextArea remarksArea = new JTextArea(4, 30);

        DataPage() {
            setLayout(new BorderLayout());
        }

        @Override
        protected String getTitle() {
            return "Fahrzeug";
        }

        @Override
        protected void initView() {
            JPanel form = new JPanel(new FormularLayout());
            // Each row passes its visibility flag. Rows marked true appear in every edition.
            row(form, "Nr.", line(numberField, inactiveBox), true);
            row(form, repair ? "Besitzer" : "Halter", holderField, true);
            row(form, rail ? "EBA-Nr." : repair ? "Bezeichnung" : "Kennzeichen", plateField, true);
            row(form, rail ? "Fahrzeugtyp" : "Hersteller", makeBox, true);
            row(form, rail ? "Baureihe" : "Modell", modelBox, true);
            row(form, rail ? "Betreiber-Nr." : car ? "Fahrgestell-Nr." : "Serien-Nr.", chassisField, true);
            // The key numbers appear only in the car edition.
            row(form, "Schlüssel-Nr. 2 / 3", line(key2Field, new JLabel("/"), key3Field), car);
            // Power and displacement are hidden in the repair and rail editions.
            row(form, "Leistung", powerField, !repair && !rail);
            row(form, "Hubraum", displacementField, !repair && !rail);
            row(form, "Motorcode", engineCodeField, car);
            row(form, "Radiocode", radioCodeField, car);
            row(form, "Farbe / Farbcode", line(colorBox, colorCodeField), car);
            // Build year and operating hours appear only for machines and rail.
            row(form, "Baujahr", buildYearField, machine || rail);
            row(form, "Betriebsstunden", hoursField, machine || rail);
            row(form, "Erstzulassung", line(firstRegistrationField), !repair && !rail);
            // Mileage is hidden for repair and machine, but shown for rail.
            row(form, "km-Stand, am", line(mileageField, mileageDateField), !repair && !machine);
            // Label choice: rail gives "PZB", otherwise the secondary-invoice edition gives "UVV",
            // and everything else gives "HU".
            String hu = rail ? "PZB" : InvoiceSettings.isSecondaryInvoice() ? "UVV" : "HU";
            row(form, "Letzte " + hu, line(huField, new JLabel("alle"), huMonthsField, new JLabel("Monate")), !repair);
            row(form, "Letzte " + (rail ? "GSM-R" : "AU"),
                    line(auField, new JLabel("alle"), auMonthsField, new JLabel("Monate")), !repair);
            // The inspection interval takes months or km. Both values are stored separately in
            // saveData.
            row(form, "Letzte Durchsicht", line(inspectionField, new JLabel("alle"), inspectionMonthsField,
                    new JLabel("Monate oder"), inspectionKmField, new JLabel("km")), !repair);
            remarksArea.setLineWrap(true);
            remarksArea.setWrapStyleWord(true);
            row(form, "Bemerkungen", new JScrollPane(remarksArea), true);
            add(new JScrollPane(form), BorderLayout.CENTER);

            // Editable boxes let the user type new names. code() creates those entries when the
            // data is saved.
            for (JComboBox<Object> box : java.util.List.of(makeBox, modelBox, colorBox)) {
                box.setEditable(true);
            }
            // Manufacturers and colours are top-level lists, so they use parent id 0.
            CodeLookup.fillLookup(makeBox, "Kfz-Hersteller", 0, 0, null);
            CodeLookup.fillLookup(colorBox, "Kfz-Farben", 0, 0, null);
            // Any change of manufacturer, selected or typed, refills the model list.
            makeBox.addActionListener(e -> fillModels());
            // With a null label, the handler never shows match text. Both key fields share this
            // handler, which holds key3Field.
            InputHandler keyInput = new InputHandler(key3Field, null);
            key2Field.addKeyListener(new TypedKeyListener(keyInput));
            key3Field.addKeyListener(new TypedKeyListener(keyInput));
        }

        /**
         * Always adds exactly two components, caption then field. A hidden row keeps both
         * components in the form, only invisible.
         */
        private static void row(JPanel form, String label, JComponent field, boolean visible) {
            JLabel caption = new JLabel(label);
            caption.setVisible(visible);
            field.setVisible(visible);
            form.add(caption);
            form.add(field);
        }

        /**
         * Lays out the parts left to right, with a 4-pixel horizontal gap and no vertical gap.
         */
        private static JPanel line(JComponent... parts) {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
            for (JComponent part : parts) {
                panel.add(part);
            }
            return panel;
        }

        /** Modelle zum gewählten Hersteller (ein neu eingetippter hat noch keine); ein eingetipptes Modell bleibt. */
        private void fillModels() {
            // The editor item is read before refilling, because refilling or clearing the list
            // changes the selection.
            Object model = modelBox.getEditor().getItem();
            int makeId = ComboBoxUtil.getSelectedId(makeBox);
            // A newly typed manufacturer has id 0 and therefore no models, so the list is cleared
            // instead.
            if (makeId > 0) {
                CodeLookup.fillLookup(modelBox, "Kfz-Modelle", makeId, 0, null);
            } else {
                modelBox.removeAllItems();
            }
            // A previous list entry is selected again by id in the new list and ends up empty if
            // it is missing there. Typed text is put back as it was.
            if (model instanceof ComboBoxUtil) {
                select(modelBox, ((ComboBoxUtil) model).id);
            } else {
                modelBox.setSelectedItem(model);
            }
        }

        /** Wählt den Eintrag mit der ID (0: leer). */
        private static void select(JComboBox<Object> box, int id) {
            // Clears the selection first, so an id not in the list, such as 0, leaves the box
            // empty. Each item must be a ComboBoxUtil, because every item is cast.
            box.setSelectedItem(null);
            for (int i = 0; i < box.getItemCount(); i++) {
                if (((ComboBoxUtil) box.getItemAt(i)).id == id) {
                    // The loop does not stop at a match, so if ids repeat, the last matching entry
                    // ends up selected.
                    box.setSelectedIndex(i);
                }
            }
        }

        /** ID des gewählten oder eingetippten Eintrags; ein neuer Name wird in der Liste angelegt, leer = 0. */
        private static int code(JComboBox<Object> box, String list, int parentId) {
            // The editor item is either a list entry, which returns its id directly, or typed
            // text.
            Object item = box.getEditor().getItem();
            if (item instanceof ComboBoxUtil) {
                return ((ComboBoxUtil) item).id;
            }
            // Typed text is looked up or created in the given list under parentId; a null item is
            // passed on as null.
            return CodeLookup.findCode(item == null ? null : item.toString(), list, parentId, 0, true);
        }

        private static String months(int value) {
            // Zero or negative values show as an empty field; for example, 24 gives "24" and 0
            // gives "". The km interval uses this too.
            return value > 0 ? String.valueOf(value) : "";
        }

        @Override
        protected void reload() {
            Vehicle v = (Vehicle) getModel();
            numberField.setText(v.registrationNumber);
            inactiveBox.setSelected(v.inactive);
            holderField.setSelectedId(v.contactId);
            plateField.setText(v.licensePlate);
            // The order matters: select the make, load its models, then select the model by id.
            // Without fillModels in between, the model list would not match the make.
            select(makeBox, v.manufacturerId);
            fillModels();
            select(modelBox, v.modelId);
            chassisField.setText(v.chassisNumber);
            key2Field.setText(v.keyNumber2);
            key3Field.setText(v.keyNumber3);
            powerField.setText(v.power);
            displacementField.setText(v.displacement);
            engineCodeField.setText(v.engineCode);
            radioCodeField.setText(v.radioCode);
            select(colorBox, v.colorId);
            colorCodeField.setText(v.colorCode);
            buildYearField.setText(v.buildYear);
            hoursField.setText(v.operatingHours);
            firstRegistrationField.setDate(v.firstRegistrationDate);
            // A mileage of 0 shows as an empty field.
            mileageField.setText(v.mileage > 0 ? String.valueOf(v.mileage) : "");
            mileageDateField.setDate(v.mileageDate);
            huField.setDate(v.huDate);
            huMonthsField.setText(months(v.nextHu));
            auField.setDate(v.auDate);
            auMonthsField.setText(months(v.nextAu));
            inspectionField.setDate(v.inspectionDate);
            inspectionMonthsField.setText(months(v.nextInspection));
            inspectionKmField.setText(months(v.nextInspectionKm));
            remarksArea.setText(v.remarks);
        }

        /**
         * Writes every field back, including those in hidden rows, so values stay as they were
         * loaded unless the user changed them.
         */
        @Override
        protected void saveData() {
            Vehicle v = (Vehicle) getModel();
            v.registrationNumber = numberField.getText().trim();
            v.inactive = inactiveBox.isSelected();
            v.contactId = holderField.getSelectedId();
            v.licensePlate = plateField.getText().trim();
            // The manufacturer is resolved first because the model code needs its id. Without a
            // manufacturer, the model id is stored as 0 and no model entry is created.
            v.manufacturerId = code(makeBox, "Kfz-Hersteller", 0);
            v.modelId = v.manufacturerId > 0 ? code(modelBox, "Kfz-Modelle", v.manufacturerId) : 0;
            v.chassisNumber = chassisField.getText().trim();
            v.keyNumber2 = key2Field.getText().trim();
            // Key number 3 is stored in upper case, matching the upper-case typing the key handler
            // allows.
            v.keyNumber3 = key3Field.getText().trim().toUpperCase();
            v.power = powerField.getText().trim();
            v.displacement = displacementField.getText().trim();
            v.engineCode = engineCodeField.getText().trim();
            v.radioCode = radioCodeField.getText().trim();
            v.colorId = code(colorBox, "Kfz-Farben", 0);
            v.colorCode = colorCodeField.getText().trim();
            v.buildYear = buildYearField.getText().trim();
            v.operatingHours = hoursField.getText().trim();
            v.firstRegistrationDate = firstRegistrationField.getDate();
            v.mileage = TC.toInt(mileageField.getText());
            v.mileageDate = mileageDateField.getDate();
            v.huDate = huField.getDate();
            v.nextHu = TC.toInt(huMonthsField.getText());
            v.auDate = auField.getDate();
            v.nextAu = TC.toInt(auMonthsField.getText());
            v.inspectionDate = inspectionField.getDate();
            v.nextInspection = TC.toInt(inspectionMonthsField.getText());
            v.nextInspectionKm = TC.toInt(inspectionKmField.getText());
            v.remarks = remarksArea.getText();
        }
    }
}
