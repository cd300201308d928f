/*
 * Form shown before a new vehicle is created. It lets the user pick the holder and, when withKeys
 * is set, enter the HSN/TSN keys. InputHandler shows a match on Enter and on key release once the
 * entry is complete. save turns the form into an unsaved Vehicle that getVehicle hands on. The
 * result is null until a save returns true.
 */
package app.ui.input;

import Tools.codes.CodeLookup;
import Tools.dialogs.BaseForm;
import Tools.fields.ContactSelector;
import Layouts.FormularLayout;
import app.actions.AppActions;
import app.contacts.Contact;
import app.invoice.InvoiceSettings;
import app.modules.ComboBoxUtil;
import app.vehicle.Vehicle;

import javax.swing.JLabel;
import javax.swing.JTextField;

import system.tools.TString;

/**
 * Vorab-Formular für ein neues Fahrzeug: Halter wählen und (Kfz-Edition) den Fahrzeugtyp über die
 * Schlüsselnummern HSN/TSN aus der KBA-Datenbank übernehmen; {@link #getVehicle()} liefert das vorbelegte
 * (noch nicht gespeicherte) Fahrzeug für den {@link VehicleListPanel}.
 */
final class VehicleData extends BaseForm {

    private final Contact holder;
    private final ContactSelector holderField = new ContactSelector();
    private final JTextField keyField = new JTextField(10);
    private final JLabel matchLabel = new JLabel(" ");
    /**
     * Read once during construction. It decides whether the key rows and listeners exist and
     * whether save looks at the keys at all.
     */
    private final boolean withKeys = InvoiceSettings.isPrimaryInvoice();
    /**
     * Shares keyField and matchLabel with this form, so key events and the lookup in save update
     * the same label.
     */
    private final InputHandler keyInput = new InputHandler(keyField, matchLabel);
    private Vehicle vehicle;

    /** @param holder vorgewählter Halter oder null */
    VehicleData(Contact holder) {
        super();
        this.holder = holder;
        setLayout(new FormularLayout());
        add(new JLabel(InvoiceSettings.isDeliveryNote() ? "Besitzer" : "Halter"));
        add(holderField);
        if (withKeys) {
            add(new JLabel("Schlüssel-Nr. (HSN/TSN)"));
            add(keyField);
            add(new JLabel());
            add(matchLabel);
            keyField.setToolTipText("Schlüsselnummern 2 und 3 aus dem Fahrzeugschein, z.B. 0603/BJM");
            keyField.addActionListener(new ActionEventListener(keyInput));
            keyField.addKeyListener(new ReleaseKeyListener(keyInput));
        }
    }

    @Override
    protected String getTitle() {
        return "Neues Fahrzeug";
    }

    @Override
    protected void load() {
        // Without a preset holder, id 0 is selected.
        holderField.setSelectedId(holder == null ? 0 : holder.id);
    }

    @Override
    protected int getFormType() {
        return 5;
    }

    @Override
    protected String getSubmitText() {
        return "Weiter";
    }

    @Override
    protected boolean save() {
        Vehicle result = new Vehicle();
        result.contactId = holderField.getSelectedId();
        if (withKeys && !TString.isEmpty(keyField.getText())) {
            // The lookup runs again on save, so text never confirmed with Enter is still checked,
            // and the label shows the result.
            ComboBoxUtil match = keyInput.showMatch();
            if (match == null) {
                // When no type is found, the user decides: declining returns false and leaves
                // vehicle untouched, while accepting continues with only the holder set.
                if (!AppActions.confirm(getTitle(), "Zu den Schlüsselnummern wurde kein Fahrzeugtyp gefunden.\n"
                        + "Ohne Fahrzeugdaten fortsetzen?")) {
                    return false;
                }
            } else if (match.id > 0) {
                // A positive id is a full vehicle type, so loadFromKba fills the vehicle from the
                // KBA data.
                result.loadFromKba(match.id);
            } else { // nur die Herstellernummer (HSN) wurde gefunden
                // findCode looks up, or creates, the manufacturer code named by the match text in
                // the list "Kfz-Hersteller".
                result.manufacturerId = CodeLookup.findCode(match.text, "Kfz-Hersteller", 0, 0, true);
                // Keeps the first part before spaces or slashes; for example, "0603/BJM" gives
                // "0603".
                result.keyNumber2 = keyField.getText().trim().split("[ /]+")[0];
            }
        }
        // Reached only on the success paths, so a declined confirmation never replaces an earlier
        // result.
        vehicle = result;
        return true;
    }

    /** Das vorbelegte neue Fahrzeug (nach Bestätigen). */
    Vehicle getVehicle() {
        return vehicle;
    }
}
