package Tools.fields;

import Tools.dialogs.SelectionDialog;
import Tools.gui.forms.DialogLauncher;

import app.contact.dialog.ContactFrame;
import app.contacts.Contact;
import app.contacts.Person;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Auswahlfeld für einen Kontakt (z.B. Eigentümer, Ansprechpartner): zeigt den gewählten Kontakt; die Knöpfe wählen
 * einen aus der Kontaktliste, legen einen neuen an oder bearbeiten den gewählten (im {@link ContactFrame}).
 */
public class ContactSelector extends JPanel {

    private final JTextArea textArea = new JTextArea(2, 20);
    private final JButton chooseButton = button("...", "Kontakt wählen");
    private final JButton newButton = button("neu", "Neuen Kontakt anlegen");
    private final JButton editButton = button("bearbeiten", "Gewählten Kontakt bearbeiten");
    private final JButton clearButton = button("X", "Auswahl entfernen");
    private boolean showAddress;
    private boolean showPersons;
    private int contactType;
    private int selectedId;

    public ContactSelector() {
        super(new BorderLayout(2, 0));
        textArea.setEditable(false);
        chooseButton.addActionListener(e -> choose());
        newButton.addActionListener(e -> edit(new Contact(contactType == 1 ? 1 : 2), true));
        editButton.addActionListener(e -> edit(Contact.findById(selectedId), false));
        clearButton.addActionListener(e -> setSelectedId(0));
        JPanel buttons = new JPanel(new GridLayout(1, 0, 2, 0));
        for (JButton button : new JButton[] { chooseButton, newButton, editButton, clearButton }) {
            buttons.add(button);
        }
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(textArea), BorderLayout.CENTER);
        add(east, BorderLayout.EAST);
        setSelectedId(0);
    }

    private static JButton button(String text, String tooltip) {
        JButton button = new JButton(text);
        button.setMargin(new Insets(0, 4, 0, 4));
        button.setToolTipText(tooltip);
        button.setFocusable(false);
        return button;
    }

    /**
     * @param title       Titel der Auswahl (und Tooltip des Auswahlknopfs)
     * @param showAddress im Feld auch die Anschrift zeigen
     * @param showPersons im Feld auch die Ansprechpartner (Personen) zeigen
     * @param clearable   die Auswahl darf entfernt werden
     * @param contactType nur Kontakte dieses Typs (1 Firma, 2 Person), 0 = alle
     * @param readOnly    nur anzeigen
     */
    public void configure(String title, boolean showAddress, boolean showPersons, boolean clearable, int contactType,
            boolean readOnly) {
        chooseButton.setToolTipText(title);
        this.showAddress = showAddress;
        this.showPersons = showPersons;
        this.contactType = contactType;
        chooseButton.setVisible(!readOnly);
        newButton.setVisible(!readOnly);
        clearButton.setVisible(clearable && !readOnly);
        setSelectedId(selectedId);
    }

    /** ID des gewählten Kontakts, 0 = keiner. */
    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int contactId) {
        Contact contact = Contact.findById(contactId);
        selectedId = contact == null ? 0 : contact.id;
        StringBuilder text = new StringBuilder();
        if (contact != null) {
            text.append(contact.number == null || contact.number.isEmpty() ? "" : contact.number + "  ");
            text.append(showAddress ? contact.getAddressText(0, 0) : contact.describe(false, true));
            for (Object person : showPersons ? contact.getPersons() : new ArrayList()) {
                text.append("\n").append(((Person) person).getFullName());
            }
        }
        textArea.setText(text.toString());
        textArea.setCaretPosition(0);
        editButton.setVisible(selectedId > 0 && chooseButton.isVisible());
    }

    private void choose() {
        ArrayList<Contact> items = new ArrayList<>();
        for (Object contact : Contact.listAll()) {
            if (contactType == 0 || ((Contact) contact).type == contactType) {
                items.add((Contact) contact);
            }
        }
        Contact chosen = (Contact) new SelectionDialog(chooseButton.getToolTipText(), items).select();
        if (chosen != null) {
            setSelectedId(chosen.id);
        }
    }

    /** Öffnet den Kontakt im {@link ContactFrame}; ein gespeicherter neuer Kontakt wird ausgewählt. */
    private void edit(Contact contact, boolean isNew) {
        if (contact != null && DialogLauncher.open(this, ContactFrame.class, contact, isNew, null, null)) {
            setSelectedId(contact.id);
        }
    }
}
