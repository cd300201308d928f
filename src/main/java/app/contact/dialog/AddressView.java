/*
 * Edits a contact's master data as a form tab. The fields are laid out in four titled panels
 * arranged in two columns. reload copies the Contact model into the fields, together with its
 * first address and the first link of each communication type. saveData writes the fields back
 * into the model objects only: the contact, its company, its person and the held address.
 * checkInput then validates the model and assigns a missing customer number. saveDetails writes
 * the address and the links to the database once the contact has an id. The held address is set
 * only by reload, so saveData and saveDetails depend on reload having run first.
 */
package app.contact.dialog;

import Layouts.FormularLayout;

import Tools.dialogs.AutoNumberer;
import Tools.gui.forms.FormTab;

import app.actions.AppActions;
import app.contacts.Company;
import app.contacts.Contact;
import app.contacts.ContactAddress;
import app.contacts.ContactLink;
import app.contacts.Person;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTitledPanel;
import org.jdesktop.swingx.VerticalLayout;

import system.tools.TCountries;
import system.tools.TCountry;
import system.tools.TString;

/**
 * Stammdaten-Seite des {@link ContactFrame}: Firma bzw. Person, Kunden-Nr., Anschrift (mit PLZ-/Orts-Schnellwahl
 * der {@link ContactAccessory}), Kommunikation, Steuerangaben und Notizen. Anschrift und Kommunikation speichert
 * {@link #saveDetails(int)} nach dem Kontakt.
 */
public final class AddressView extends FormTab {

    /**
     * Key of the customer-number sequence in AutoNumberer; ContactEntry.save uses the same literal
     * string.
     */
    private static final String NUMBER_KEY = "AUTONUM_KONTAKT-NR";
    /**
     * The position in this array fixes the link type. Index i corresponds to type i + 1, so
     * Telefon is 1 and Internet is 5, both in reload and in saveDetails.
     */
    private static final String[] LINK_LABELS = { "Telefon", "Fax", "Mobil", "E-Mail", "Internet" };

    private final JComboBox typeBox = new JComboBox(new String[] { "Firma", "Person" });
    private final JTextField numberField = new JTextField();
    private final JTextField nicknameField = new JTextField();
    private final JTextField companyField = new JTextField();
    private final JTextField industryField = new JTextField();
    /**
     * The selected index is stored directly as Person.salutation: 0 means none, 1 Herr, 2 Frau, 3
     * Familie.
     */
    private final JComboBox salutationBox = new JComboBox(new String[] { "", "Herr", "Frau", "Familie" });
    private final JTextField titleField = new JTextField();
    private final JTextField firstNameField = new JTextField();
    private final JTextField lastNameField = new JTextField();
    private final JTextField positionField = new JTextField();
    private final JTextField departmentField = new JTextField();
    private final JTextField labelField = new JTextField();
    private final JTextField suffixField = new JTextField();
    private final JTextField streetField = new JTextField();
    private final JTextField zipField = new JTextField();
    private final JTextField cityField = new JTextField();
    private final JTextField regionField = new JTextField();
    private final JComboBox countryBox = new JComboBox();
    private final JTextField longitudeField = new JTextField();
    private final JTextField latitudeField = new JTextField();
    /**
     * The array slots are filled in the constructor, one field per entry of LINK_LABELS.
     */
    private final JTextField[] linkFields = new JTextField[LINK_LABELS.length];
    private final JTextField taxNumberField = new JTextField();
    private final JTextField vatIdField = new JTextField();
    private final JCheckBox noVatCheck = new JCheckBox("ohne MwSt. (z.B. innergemeinschaftlich)");
    private final JTextArea notesArea = new JTextArea(4, 20);

    /**
     * Stays null until reload has run; saveDetails treats null as "page never loaded" and writes
     * nothing.
     */
    private ContactAddress address;

    public AddressView() {
        super();
        setLayout(new BorderLayout());
        // The box is editable so a country that is not in the list can be typed in; the leading
        // empty entry stands for "no country".
        countryBox.setEditable(true);
        countryBox.addItem("");
        for (TCountry country : TCountries.getAllCountires()) {
            countryBox.addItem(country.toString());
        }
        JButton numberButton = new JButton("neue Nr.");
        numberButton.setToolTipText("<html><b>Linksklick</b> generiert eine neue Nr.<br>"
            + "<b>Rechtsklick</b> öffnet die Nummerierungs-Einstellungen</html>");
        numberButton.setFocusable(false);
        // A mouse listener is used instead of an action listener because only it can tell the
        // right button from the left.
        numberButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A right click (BUTTON3) opens the numbering settings; any other button writes
                // the next number into numberField.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    AutoNumberer.openSettings(numberButton, NUMBER_KEY, "Kunden-Nr.");
                } else {
                    AutoNumberer.generateNumber(NUMBER_KEY, numberField);
                }
            }
        });
        JPanel numberPanel = new JPanel(new BorderLayout(4, 0));
        numberPanel.add(numberField, BorderLayout.CENTER);
        numberPanel.add(numberButton, BorderLayout.EAST);
        // Switching between Firma and Person enables or disables the company fields at once.
        typeBox.addActionListener(e -> showType());

        JPanel contact = form("Kontakt", "Art", typeBox, "Kunden-Nr.", numberPanel, "Nickname", nicknameField,
            "Firma", companyField, "Branche", industryField, "Anrede", salutationBox, "Titel", titleField,
            "Vorname", firstNameField, "Name", lastNameField, "Position", positionField, "Abteilung", departmentField);
        JPanel place = form("Anschrift", "Bezeichnung", labelField, "Zusatz", suffixField, "Straße", streetField,
            "PLZ", zipField, "Ort", cityField, "Region", regionField, "Land", countryBox,
            "Längengrad", longitudeField, "Breitengrad", latitudeField);
        // Builds the alternating label/field sequence that form expects, for example index 0 holds
        // "Telefon" and index 1 holds linkFields[0].
        Object[] links = new Object[LINK_LABELS.length * 2];
        for (int i = 0; i < LINK_LABELS.length; i++) {
            linkFields[i] = new JTextField();
            links[2 * i] = LINK_LABELS[i];
            links[2 * i + 1] = linkFields[i];
        }
        JPanel communication = form("Kommunikation", links);
        // The empty label keeps the checkbox in the field column.
        JPanel tax = form("Steuer und Notizen", "Steuer-Nr.", taxNumberField, "USt.-ID-Nr.", vatIdField, "",
            noVatCheck, "Notizen", new JScrollPane(notesArea));

        JPanel left = new JPanel(new VerticalLayout(6));
        left.add(contact);
        left.add(tax);
        JPanel right = new JPanel(new VerticalLayout(6));
        right.add(place);
        right.add(communication);
        // Two columns of equal width, 6 pixels apart.
        JPanel columns = new JPanel(new GridLayout(1, 2, 6, 0));
        columns.add(left);
        columns.add(right);

        JButton reloadButton = new JButton("Änderungen verwerfen");
        reloadButton.addActionListener(new ReloadListener(this));
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bottom.add(reloadButton);
        add(new JScrollPane(columns), BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
    }

    /** Titelfeld mit Formular aus Paaren Beschriftung, Feld. */
    private static JPanel form(String title, Object... pairs) {
        JXTitledPanel panel = new JXTitledPanel(title);
        FormularLayout layout = new FormularLayout();
        layout.setLabelWidth(90);
        panel.getContentContainer().setLayout(layout);
        // pairs must have an even length, with a String at each even index and a JComponent after
        // it. An odd count throws ArrayIndexOutOfBoundsException, and a wrong type throws
        // ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            panel.getContentContainer().add(new JLabel((String) pairs[i]));
            panel.getContentContainer().add((JComponent) pairs[i + 1]);
        }
        return panel;
    }

    @Override
    protected String getTitle() {
        return "Stamm-\ndaten";
    }

    @Override
    protected void initView() {
        // The quick-select is bound only if the surrounding frame registered a ContactAccessory.
        ContactAccessory accessory = (ContactAccessory) getAccessory(ContactAccessory.class);
        if (accessory != null) {
            accessory.bind(zipField, cityField, regionField, countryBox, longitudeField, latitudeField);
        }
    }

    @Override
    protected void onHide() {
        // Hides the quick-select when this page is left, so pages without an address do not show
        // it.
        ContactAccessory accessory = (ContactAccessory) getAccessory(ContactAccessory.class);
        if (accessory != null) {
            accessory.hideAccessory();
        }
    }

    @Override
    protected void reload() {
        Contact contact = (Contact) getModel();
        Company company = contact.getCompany();
        Person person = contact.getPerson();
        // Index 0 stands for a firm and 1 for a person; saveData maps these back to contact types
        // 1 and 2.
        typeBox.setSelectedIndex(contact.isFirm() ? 0 : 1);
        numberField.setText(contact.number);
        nicknameField.setText(contact.nickname);
        companyField.setText(company == null ? "" : company.name);
        industryField.setText(company == null ? "" : company.industry);
        // Clamps the stored salutation into the four box entries, for example 5 becomes 3 and -1
        // becomes 0.
        salutationBox.setSelectedIndex(person == null ? 0 : Math.max(0, Math.min(3, person.salutation)));
        titleField.setText(person == null ? "" : person.title);
        firstNameField.setText(person == null ? "" : person.firstName);
        lastNameField.setText(person == null ? "" : person.lastName);
        positionField.setText(person == null ? "" : person.position);
        departmentField.setText(person == null ? "" : person.department);

        // Only the first address is edited here. Without any address, a fresh ContactAddress is
        // held, and saveDetails saves it only if something was entered.
        ArrayList<ContactAddress> addresses = ContactAddress.listByContact(contact.id);
        address = addresses.isEmpty() ? new ContactAddress() : addresses.get(0);
        labelField.setText(address.label);
        suffixField.setText(address.suffix);
        streetField.setText(address.street);
        zipField.setText(address.zip);
        cityField.setText(address.city);
        regionField.setText(address.region);
        countryBox.setSelectedItem(address.country == null ? "" : address.country);
        longitudeField.setText(address.longitude == null ? "" : address.longitude.toPlainString());
        latitudeField.setText(address.latitude == null ? "" : address.latitude.toPlainString());

        for (int i = 0; i < linkFields.length; i++) {
            // The link type is the field index plus one, and only the first link of each type is
            // shown.
            ArrayList links = ContactLink.findByContactAndType(contact.id, i + 1);
            linkFields[i].setText(links.isEmpty() ? "" : ((ContactLink) links.get(0)).value);
        }
        taxNumberField.setText(contact.taxNumber);
        vatIdField.setText(contact.vatId);
        noVatCheck.setSelected(contact.noVat);
        notesArea.setText(contact.notes);
        // Sets the enabled state of the company fields to match the loaded type.
        showType();
    }

    /** Firmenfelder nur bei Firmen; die Personenfelder gelten dort dem Ansprechpartner. */
    private void showType() {
        // Person fields stay enabled for both types.
        boolean firm = typeBox.getSelectedIndex() == 0;
        companyField.setEnabled(firm);
        industryField.setEnabled(firm);
    }

    @Override
    protected void saveData() {
        Contact contact = (Contact) getModel();
        // Index 0 becomes type 1 (firm) and index 1 becomes type 2 (person).
        contact.type = typeBox.getSelectedIndex() == 0 ? 1 : 2;
        contact.number = numberField.getText().trim();
        contact.nickname = nicknameField.getText().trim();
        contact.taxNumber = taxNumberField.getText().trim();
        contact.vatId = vatIdField.getText().trim();
        contact.noVat = noVatCheck.isSelected();
        contact.notes = notesArea.getText();

        // The company is created or updated only for firms; for a person, an existing company
        // object is left as it is.
        if (contact.isFirm()) {
            Company company = contact.getCompany() != null ? contact.getCompany() : new Company();
            company.name = companyField.getText().trim();
            company.industry = industryField.getText().trim();
            contact.setCompany(company);
        }
        Person person = contact.getPerson();
        // A new Person is created only when a first or last name is entered, but an existing
        // person is always overwritten, even when both names are now empty.
        boolean hasPerson = !lastNameField.getText().trim().isEmpty() || !firstNameField.getText().trim().isEmpty();
        if (hasPerson || person != null) {
            person = person != null ? person : new Person();
            person.salutation = salutationBox.getSelectedIndex();
            person.title = titleField.getText().trim();
            person.firstName = firstNameField.getText().trim();
            person.lastName = lastNameField.getText().trim();
            person.position = positionField.getText().trim();
            person.department = departmentField.getText().trim();
            contact.setPerson(person);
        }

        // Only the held address object is updated here; the database write happens later in
        // saveDetails.
        address.label = labelField.getText().trim();
        address.suffix = suffixField.getText().trim();
        address.street = streetField.getText().trim();
        address.zip = zipField.getText().trim();
        address.city = cityField.getText().trim();
        address.region = regionField.getText().trim();
        Object country = countryBox.getSelectedItem();
        address.country = country == null ? "" : country.toString().trim();
        // Unparsable coordinates become null, and that empties the stored value.
        address.longitude = coordinate(longitudeField);
        address.latitude = coordinate(latitudeField);
    }

    private static BigDecimal coordinate(JTextField field) {
        // A decimal comma is accepted, so "7,25" becomes 7.25; empty text or text that is not a
        // number gives null.
        String text = field.getText().trim().replace(',', '.');
        try {
            return text.isEmpty() ? null : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Prüft die übernommenen Eingaben: ein Name (Firma bzw. Name/Vorname) ist nötig, die Kunden-Nr. darf kein
     * anderer Kontakt haben; eine leere Kunden-Nr. wird aus dem Nummernkreis vergeben.
     *
     * @return Fehlermeldung oder null
     */
    String checkInput() {
        // Reads the model, not the fields, so it sees the input only after saveData has copied it
        // over.
        Contact contact = (Contact) getModel();
        if (contact.isFirm() && (contact.getCompany() == null || TString.isEmpty(contact.getCompany().name))) {
            return "Bitte den Firmennamen angeben.";
        }
        if (contact.isPerson() && (contact.getPerson() == null
                || TString.isEmpty(contact.getPerson().lastName) && TString.isEmpty(contact.getPerson().firstName))) {
            return "Bitte den Namen angeben.";
        }
        // A missing number is drawn from the sequence before the uniqueness check, and numberField
        // shows it as well.
        if (TString.isEmpty(contact.number)) {
            contact.number = AutoNumberer.numberFor(NUMBER_KEY, true);
            numberField.setText(contact.number);
        }
        for (Object other : Contact.findByNumber(contact.number)) {
            // The contact being edited may itself be found under its number, so only hits with a
            // different id count as conflicts.
            if (((Contact) other).id != contact.id) {
                return "Die Kunden-Nr. " + contact.number + " ist bereits an " + other + " vergeben.";
            }
        }
        // Null means the input is valid.
        return null;
    }

    /** Speichert Anschrift und Kommunikation zum (gespeicherten) Kontakt; leere Angaben werden entfernt. */
    void saveDetails(int contactId) {
        if (address == null) {
            return; // Seite nicht angezeigt: nichts geändert
        }
        // An address that is already stored (addressId > 0) is saved even if it is now blank; a
        // new one is saved only if it is not blank.
        if (address.addressId > 0 || !address.isBlank()) {
            address.contactId = contactId;
            address.save();
        }
        // Compares each link field with the first stored link of its type.
        for (int i = 0; i < linkFields.length; i++) {
            String value = linkFields[i].getText().trim();
            ArrayList links = ContactLink.findByContactAndType(contactId, i + 1);
            ContactLink link = links.isEmpty() ? new ContactLink(i + 1, value) : (ContactLink) links.get(0);
            // An empty field deletes an existing link record by its id; if there is none, nothing
            // is created.
            if (value.isEmpty()) {
                if (link.id > 0) {
                    AppActions.deleteRecord("KONTAKT_KONTAKT", link.id);
                }
                continue;
            }
            link.value = value;
            link.contactId = contactId;
            link.save();
        }
    }

    /** Verwirft die Eingaben und zeigt wieder die gespeicherten Daten. */
    void reload(ActionEvent event) {
        // Refills every field from the current model and its stored address and links.
        reload();
    }
}
