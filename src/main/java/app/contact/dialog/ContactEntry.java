/*
 * One row of the quick contact entry: a piece of pasted text and a combo box naming its meaning,
 * preselected by guessType. A user can split a row at the caret through getFollowUpText. The
 * static save walks all rows, puts each text into a Company, Person, ContactAddress or ContactLink
 * according to its type, checks that a name is present and that the number is unique, and then
 * stores the contact followed by its address and links. parseName splits a full name into
 * salutation, title, first names and last name.
 */
package app.contact.dialog;

import Tools.dialogs.AutoNumberer;

import app.actions.AppActions;
import app.contacts.Company;
import app.contacts.Contact;
import app.contacts.ContactAddress;
import app.contacts.ContactLink;
import app.contacts.Person;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import system.status.Status;
import system.tools.TCountries;
import system.tools.TString;

/**
 * Eine Zeile der Kontakt-Schnellerfassung ({@link ContactDialog}): ein Stück des eingefügten Textes und seine
 * Bedeutung (Typ); "teilen" übernimmt den Text ab der Schreibmarke in eine neue Zeile dahinter.
 */
public final class ContactEntry extends JPanel {

    /** Bedeutungen einer Zeile; der Index ist der Typ. */
    static final String[] TYPES = { "(ignorieren)", "Firma", "Anrede Titel Vorname Name", "Vorname", "Nachname",
        "Position", "Abteilung", "Telefon", "Fax", "Mobil", "E-Mail", "Internet", "Adresszusatz", "Straße", "PLZ Ort",
        "Land" };

    /**
     * Each constant equals its index in TYPES. PHONE through WEB must stay consecutive because
     * save converts them to link types 1 to 5.
     */
    static final int IGNORE = 0, COMPANY = 1, FULL_NAME = 2, FIRST_NAME = 3, LAST_NAME = 4, POSITION = 5,
        DEPARTMENT = 6, PHONE = 7, FAX = 8, MOBILE = 9, MAIL = 10, WEB = 11, SUFFIX = 12, STREET = 13, ZIP_CITY = 14,
        COUNTRY = 15;

    /**
     * Accepts an optional one- or two-letter country prefix with a dash, then a 4- or 5-digit
     * postcode, then the city. For example "D - 12345 Musterstadt" gives group 1 "12345" and group
     * 2 "Musterstadt".
     */
    private static final Pattern ZIP_CITY_PATTERN = Pattern.compile("^(?:[A-Z]{1,2}\\s*-\\s*)?(\\d{4,5})\\s+(.+)$");
    /**
     * Removes a leading label such as "Tel.: ", so "Tel.: 0123 4567" is stored as "0123 4567".
     */
    private static final Pattern LINK_LABEL = Pattern.compile(
        "^(tel(efon)?|fon|phone|fax|telefax|mobil|handy|mobile|e-?mail|mail|web|internet|homepage)\\.?\\s*:?\\s*",
        Pattern.CASE_INSENSITIVE);
    /**
     * Looks for a legal form as a whole word followed only by non-word text, so "Muster GmbH & Co.
     * KG" matches.
     */
    private static final Pattern COMPANY_FORM = Pattern.compile(
        ".*\\b(GmbH|AG|KG|OHG|GbR|UG|e\\.\\s?K\\.|e\\.\\s?V\\.|Ltd|Inc|SE|mbH|Co\\.)(\\W.*)?$");

    private final JComboBox typeBox = new JComboBox(TYPES);
    private final JTextField textField;

    public ContactEntry(String text, ContactDialog dialog) {
        super(new BorderLayout(6, 0));
        textField = new JTextField(text);
        typeBox.setSelectedIndex(guessType(text));
        // Fixes the combo box width at 190 pixels while keeping its natural height.
        typeBox.setPreferredSize(new Dimension(190, typeBox.getPreferredSize().height));
        JButton splitButton = new JButton("teilen");
        splitButton.setToolTipText("Text ab der Schreibmarke in eine neue Zeile übernehmen");
        splitButton.setFocusable(false);
        splitButton.addActionListener(e -> dialog.addEntryAfter(this));
        add(typeBox, BorderLayout.WEST);
        add(textField, BorderLayout.CENTER);
        add(splitButton, BorderLayout.EAST);
    }

    public int getType() {
        return typeBox.getSelectedIndex();
    }

    public void setType(int type) {
        typeBox.setSelectedIndex(type);
    }

    public String getText() {
        return textField.getText().trim();
    }

    /** Nimmt den Text ab der Schreibmarke aus dieser Zeile und liefert ihn; null, wenn dahinter nichts steht. */
    String getFollowUpText() {
        String text = textField.getText();
        // Guards against a caret position beyond the end of the text.
        int position = Math.min(textField.getCaretPosition(), text.length());
        // For "Tel 123, Fax 456" with the caret after "123", the rest ", Fax 456" loses its
        // leading separators and becomes "Fax 456", and the row keeps "Tel 123".
        String rest = text.substring(position).replaceFirst("^[\\s,;]+", "").trim();
        // When nothing follows the caret, the row is left unchanged.
        if (rest.isEmpty()) {
            return null;
        }
        textField.setText(text.substring(0, position).replaceFirst("[\\s,;]+$", ""));
        return rest;
    }

    /** Vermutete Bedeutung eines Textes (Typ), {@link #IGNORE}, wenn nichts passt. */
    static int guessType(String text) {
        String s = text.trim();
        String lower = s.toLowerCase();
        // The checks run in a fixed order and the first match wins; a mail address is recognised
        // before anything else.
        if (s.matches("\\S+@\\S+\\.\\S+") || lower.matches("e-?mail.*@.*")) {
            return MAIL;
        }
        if (lower.matches("(www\\.|https?://|web|internet|homepage).*")) {
            return WEB;
        }
        // Fax is tested before phone because "telefax 123" would also match the "tel" prefix.
        if (lower.matches("(fax|telefax).*\\d.*")) {
            return FAX;
        }
        if (lower.matches("(mobil|handy|mobile).*\\d.*")) {
            return MOBILE;
        }
        // Also matches a bare number of at least 6 characters made of digits, spaces, slashes,
        // brackets and dashes, starting with a digit or "+", such as "+49 123 4567".
        if (lower.matches("(tel|fon|phone).*\\d.*") || s.matches("[+\\d][\\d /()\\-]{5,}")) {
            return PHONE;
        }
        if (ZIP_CITY_PATTERN.matcher(s).matches()) {
            return ZIP_CITY;
        }
        // Street means text with a non-digit followed by a house number, with an optional letter
        // or range, as in "Hauptweg 12a" or "Ring 3-5", or a street word followed by a digit.
        if (s.matches(".*\\D.*\\s\\d+\\s*[a-zA-Z]?(\\s*[-/]\\s*\\d+\\s*[a-zA-Z]?)?")
                || lower.matches(".*(str\\.|straße|strasse|weg|platz|allee|gasse|damm|ring)\\s*\\d.*")) {
            return STREET;
        }
        if (COMPANY_FORM.matcher(s).matches()) {
            return COMPANY;
        }
        if (lower.matches("(herr|frau|familie|fam\\.|dr\\.|prof\\.)\\s.*")) {
            return FULL_NAME;
        }
        // A country must be a single word of more than 3 letters that TCountries knows by name.
        if (!s.contains(" ") && s.length() > 3 && TCountries.getCodeByCountryName(s, new Status()) != null) {
            return COUNTRY;
        }
        return IGNORE;
    }

    /**
     * Legt aus den Zeilen einen Kontakt an (mit Anschrift und Kommunikationsdaten).
     *
     * @param number Kunden-Nr.; leer = nächste Nummer des Nummernkreises "AUTONUM_KONTAKT-NR"
     * @return ID des neuen Kontakts; 0, wenn nichts gespeichert wurde (Meldung an den Anwender)
     */
    static int save(ArrayList entries, String number) {
        // Company stays null unless a row is typed as COMPANY, and a later company row replaces an
        // earlier one.
        Company company = null;
        // A Person is always collected but is attached to the contact only when a first or last
        // name was found.
        Person person = new Person();
        ContactAddress address = new ContactAddress();
        ArrayList<ContactLink> links = new ArrayList<>();

        for (Object o : entries) {
            ContactEntry entry = (ContactEntry) o;
            String text = entry.getText();
            if (text.isEmpty()) {
                continue;
            }
            switch (entry.getType()) {
                case COMPANY:
                    company = new Company();
                    company.name = text;
                    break;
                case FULL_NAME:
                    parseName(person, text);
                    break;
                case FIRST_NAME:
                    person.firstName = text;
                    break;
                case LAST_NAME:
                    person.lastName = text;
                    break;
                case POSITION:
                    person.position = text;
                    break;
                case DEPARTMENT:
                    person.department = text;
                    break;
                case PHONE:
                case FAX:
                case MOBILE:
                case MAIL:
                case WEB:
                    // PHONE becomes link type 1 and WEB becomes 5, matching the order of the link
                    // fields in AddressView.
                    links.add(new ContactLink(entry.getType() - PHONE + 1, LINK_LABEL.matcher(text).replaceFirst("")));
                    break;
                case SUFFIX:
                    address.suffix = text;
                    break;
                case STREET:
                    address.street = text;
                    break;
                case ZIP_CITY:
                    Matcher m = ZIP_CITY_PATTERN.matcher(text);
                    // A row that the user typed as ZIP_CITY by hand may not match the pattern; in
                    // that case the postcode is null and the whole text becomes the city.
                    address.zip = m.matches() ? m.group(1) : null;
                    address.city = m.matches() ? m.group(2).trim() : text;
                    break;
                case COUNTRY:
                    address.country = text;
                    break;
                default:
            }
        }

        boolean hasPerson = !TString.isEmpty(person.lastName) || !TString.isEmpty(person.firstName);
        if (company == null && !hasPerson) {
            AppActions.showMessage("Kontakt einfügen", "Es ist weder eine Firma noch ein Name angegeben.");
            return 0;
        }

        // A null number is treated like an empty one, which takes the next number of the sequence.
        number = (number == null) ? "" : number.trim();
        if (number.isEmpty()) {
            number = AutoNumberer.numberFor("AUTONUM_KONTAKT-NR", true);
        } else if (!Contact.findByNumber(number).isEmpty()) {
            AppActions.showMessage("Kontakt einfügen", "Die Kunden-Nr. " + number + " ist bereits vergeben.");
            return 0;
        }

        // Type 1 (firm) is used when a company row exists, otherwise type 2 (person).
        Contact contact = new Contact(company != null ? 1 : 2);
        contact.number = number;
        contact.setCompany(company);
        contact.setPerson(hasPerson ? person : null);
        contact.save(true);

        // The address and links are saved after the contact so that they can carry contact.id, and
        // a blank address is not stored.
        if (!address.isBlank()) {
            address.contactId = contact.id;
            address.save();
        }
        for (ContactLink link : links) {
            link.contactId = contact.id;
            link.save();
        }

        return contact.id;
    }

    /** "Herr Dr. Max Mustermann": Anrede, Titel (Wörter mit Punkt), Vorname(n) und Nachname (letztes Wort). */
    static void parseName(Person person, String text) {
        // Blank text splits into one empty word, so the get(0) that follows does not fail.
        ArrayList<String> words = new ArrayList<>(Arrays.asList(text.trim().split("\\s+")));
        String first = words.get(0).toLowerCase();
        // The salutation codes match the salutation box in AddressView: 1 Herr, 2 Frau, 3 Familie
        // or Fam., 0 none.
        person.salutation = first.equals("herr") ? 1 : first.equals("frau") ? 2
            : first.equals("familie") || first.equals("fam.") ? 3 : 0;
        if (person.salutation > 0) {
            words.remove(0);
        }
        StringBuilder title = new StringBuilder();
        // Leading words ending in a dot become the title, but at least one word is always left for
        // the last name. "Herr Dr. Max Mustermann" gives salutation 1, title "Dr.", first name
        // "Max" and last name "Mustermann".
        while (words.size() > 1 && words.get(0).endsWith(".")) {
            title.append(title.length() > 0 ? " " : "").append(words.remove(0));
        }
        person.title = title.toString();
        person.lastName = words.isEmpty() ? "" : words.remove(words.size() - 1);
        person.firstName = String.join(" ", words);
    }
}
