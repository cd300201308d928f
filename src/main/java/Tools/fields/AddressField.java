/*
 * Displays one contact's address text and keeps the chosen contact, address and contact person as
 * ids, where 0 means none or the default. The selection changes through choose (list dialogs for
 * contact, then optionally address and person), the clear button, creating or editing a contact in
 * ContactFrame, and quick entry via ContactDialog; each path that changes it ends in loadContact,
 * which refreshes the text and the edit button, followed by fireChanged to notify listeners.
 * configure sets the type filter, the choice flags and which buttons appear, and should run before
 * the field is used, since choose reads its flags and tooltip.
 */
package Tools.fields;

import Tools.dialogs.SelectionDialog;
import Tools.gui.forms.DialogLauncher;
import app.contact.dialog.AddressPopupWindow;
import app.contact.dialog.ContactDialog;
import app.contact.dialog.ContactFrame;
import app.contacts.Contact;
import app.contacts.ContactAddress;
import app.contacts.Person;
import app.modules.ComboBoxUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Anschrift eines Kontakts (Empfänger, Lieferanschrift): zeigt Name, Ansprechpartner und Adresse; der Knopf wählt
 * Kontakt, Adresse und Ansprechpartner aus. Änderungen melden die mit {@link #addChangeListener} angemeldeten Listener.
 */
public class AddressField extends JPanel {

    private final JTextArea addressArea = new JTextArea(5, 20);
    private final JButton chooseButton = new JButton("...");
    private final JButton clearButton = new JButton("X");
    private final JButton newButton = new JButton("neu");
    private final JButton editButton = new JButton("bearbeiten");
    private final JButton pasteButton = new JButton("einfügen");
    /**
     * Created lazily on the first mouse entry, for the window that holds the field at that time.
     */
    private AddressPopupWindow popup;
    private final List<ActionListener> listeners = new ArrayList<>();
    private boolean chooseAddress;
    private boolean choosePerson;
    /**
     * 1 firm, 2 person, 0 all; filters the contact list in choose and decides the type of a new
     * contact.
     */
    private int contactType;
    /**
     * An id of 0 means no contact, the default address or no contact person.
     */
    private int contactId;
    private int addressId;
    private int personId;

    public AddressField() {
        super(new BorderLayout(2, 0));
        addressArea.setEditable(false);
        chooseButton.setMargin(new Insets(0, 4, 0, 4));
        chooseButton.addActionListener(e -> choose());
        clearButton.setMargin(new Insets(0, 4, 0, 4));
        clearButton.setToolTipText("Auswahl entfernen");
        clearButton.setVisible(false);
        clearButton.addActionListener(e -> {
            // Resets all three ids to 0 and empties the text before listeners are told.
            loadContact(0, 0, 0);
            fireChanged();
        });
        // neuen Kontakt anlegen bzw. den gewählten bearbeiten (im ContactFrame)
        newButton.setMargin(new Insets(0, 4, 0, 4));
        newButton.setToolTipText("Neuen Kontakt anlegen");
        // A new contact is a firm only when the field is restricted to firms; otherwise, including
        // type 0, it is created with type 2.
        newButton.addActionListener(e -> edit(new Contact(contactType == 1 ? 1 : 2), true));
        editButton.setMargin(new Insets(0, 4, 0, 4));
        editButton.setToolTipText("Gewählten Kontakt bearbeiten");
        editButton.setVisible(false);
        // Looks the contact up at click time, so it always edits the currently stored id.
        editButton.addActionListener(e -> edit(Contact.findById(contactId), false));
        // Schnellerfassung neuer Kontakte aus der Zwischenablage (ContactDialog)
        pasteButton.setMargin(new Insets(0, 4, 0, 4));
        pasteButton.setToolTipText("Neue Kontakte aus der Zwischenablage erfassen");
        pasteButton.addActionListener(e -> quickEntry());
        // Ansprechpartner des Kontakts, solange die Maus über der Anschrift steht
        addressArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (popup == null) {
                    popup = new AddressPopupWindow(SwingUtilities.getWindowAncestor(addressArea));
                }
                // Places the popup directly below the text area, in screen coordinates.
                popup.setLocation(addressArea.getLocationOnScreen().x, addressArea.getLocationOnScreen().y + addressArea.getHeight());
                popup.showContact(contactId);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Calls showContact with id 0, the same value the field uses for no selection.
                popup.showContact(0);
            }
        });
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 2));
        buttons.add(chooseButton);
        buttons.add(newButton);
        buttons.add(pasteButton);
        buttons.add(editButton);
        buttons.add(clearButton);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(addressArea), BorderLayout.CENTER);
        add(east, BorderLayout.EAST);
    }

    /**
     * @param tooltip       Tooltip des Auswahlknopfs
     * @param chooseAddress bei mehreren Adressen des Kontakts eine wählen lassen
     * @param choosePerson  bei Firmen einen Ansprechpartner wählen lassen
     * @param clearable     die Auswahl darf entfernt werden
     * @param contactType   nur Kontakte dieses Typs (1 Firma, 2 Person), 0 = alle
     * @param readOnly      nur anzeigen
     */
    public void configure(String tooltip, boolean chooseAddress, boolean choosePerson, boolean clearable,
            int contactType, boolean readOnly) {
        chooseButton.setToolTipText(tooltip);
        this.chooseAddress = chooseAddress;
        this.choosePerson = choosePerson;
        this.contactType = contactType;
        // Read-only hides every action button, regardless of clearable.
        clearButton.setVisible(clearable && !readOnly);
        chooseButton.setVisible(!readOnly);
        newButton.setVisible(!readOnly);
        pasteButton.setVisible(!readOnly);
        // Uses the contactId at call time; loadContact recomputes this visibility later.
        editButton.setVisible(!readOnly && contactId > 0);
    }

    /** Meldet jede Auswahl eines anderen Kontakts. */
    public void addChangeListener(ActionListener listener) {
        listeners.add(listener);
    }

    private void fireChanged() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "changed");
        // Listeners run synchronously in registration order, all receiving the same event with the
        // command "changed".
        for (ActionListener listener : listeners) {
            listener.actionPerformed(event);
        }
    }

    /** Zeigt die Anschrift (0 = keine Auswahl bzw. Standardadresse / kein Ansprechpartner). */
    public void loadContact(int contactId, int addressId, int personId) {
        this.contactId = contactId;
        this.addressId = addressId;
        this.personId = personId;
        // When findById returns null the text is simply cleared.
        Contact contact = Contact.findById(contactId);
        addressArea.setText(contact == null ? "" : contact.getAddressText(personId, addressId));
        addressArea.setCaretPosition(0);
        // The edit button appears only when a contact was found and the choose button is visible,
        // so never in read-only mode.
        editButton.setVisible(chooseButton.isVisible() && contact != null);
    }

    /** Öffnet den Kontakt im {@link ContactFrame}; der gespeicherte Kontakt wird (wieder) angezeigt und gemeldet. */
    private void edit(Contact contact, boolean isNew) {
        // Only a true result from DialogLauncher.open reloads and notifies. A new contact starts
        // with the default address and no contact person, while an edited one keeps the current
        // choices.
        if (contact != null && DialogLauncher.open(this, ContactFrame.class, contact, isNew, null, null)) {
            loadContact(contact.id, isNew ? 0 : addressId, isNew ? 0 : personId);
            fireChanged();
        }
    }

    /** Wie beim Import: der zum Weiterbearbeiten gespeicherte Kontakt öffnet sich, sonst wird der gespeicherte gewählt. */
    private void quickEntry() {
        ContactDialog dialog = new ContactDialog();
        // A positive continue number opens that contact for further editing, which reloads only on
        // success; otherwise a saved entry is selected with the default address and no contact
        // person.
        if (dialog.getContinueNumber() > 0) {
            edit(Contact.findById(dialog.getContinueNumber()), false);
        } else if (dialog.isSaved()) {
            loadContact(dialog.getNumber(), 0, 0);
            fireChanged();
        }
    }

    private void choose() {
        ArrayList<Contact> contacts = new ArrayList<>();
        for (Object o : Contact.listAll()) {
            // Filters by type only when contactType is non-zero; listAll entries are cast to
            // Contact.
            if (contactType == 0 || ((Contact) o).type == contactType) {
                contacts.add((Contact) o);
            }
        }
        // The chooser takes the choose button's tooltip as its title, so the tooltip from
        // configure also names this dialog; cancelling here leaves the field unchanged.
        Contact contact = (Contact) new SelectionDialog(chooseButton.getToolTipText(), contacts).select();
        if (contact == null) {
            return;
        }
        int address = 0;
        List<ContactAddress> addresses = ContactAddress.listByContact(contact.id);
        // Asks only when allowed and there are at least two addresses; a single address or a
        // cancelled choice keeps address 0, the default. Example entry: label "Lager" gives
        // "Lager: " followed by the address joined with commas.
        if (chooseAddress && addresses.size() > 1) {
            List<ComboBoxUtil> items = new ArrayList<>();
            for (ContactAddress a : addresses) {
                items.add(new ComboBoxUtil(a.addressId, (a.label == null ? "" : a.label + ": ") + a.format(", ")));
            }
            ComboBoxUtil chosen = (ComboBoxUtil) new SelectionDialog("Adresse wählen", items).select();
            address = chosen == null ? 0 : chosen.id;
        }
        int person = 0;
        List persons = Person.findByContact(contact.id);
        if (choosePerson && contact.isFirm() && !persons.isEmpty()) {
            List<Object> items = new ArrayList<>();
            // The leading text entry offers an explicit no-person choice; picking it or cancelling
            // both yield 0 through the instanceof check.
            items.add("(kein Ansprechpartner)");
            items.addAll(persons);
            Object chosen = new SelectionDialog("Ansprechpartner wählen", items).select();
            person = chosen instanceof Person ? ((Person) chosen).id : 0;
        }
        // Every completed choice notifies listeners, even when the same contact was picked again.
        loadContact(contact.id, address, person);
        fireChanged();
    }

    public int getContactId() {
        return contactId;
    }

    public int getAddressId() {
        return addressId;
    }

    public int getPersonId() {
        return personId;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled state is passed on to all five buttons; their visibility from configure
        // stays as it is.
        super.setEnabled(enabled);
        chooseButton.setEnabled(enabled);
        newButton.setEnabled(enabled);
        pasteButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
        clearButton.setEnabled(enabled);
    }
}
