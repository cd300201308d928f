/*
 * Walks the contact dialogs, both from the invoice document dialog and directly: quick entry from
 * pasted text, the full contact editor with its bank and group tabs, contact choice and the
 * address pop-up. The static setup seeds one company contact with a contact person, two
 * KONTAKT_KONTAKT rows, three groups and an invoice R-6, plus one person contact, then starts the
 * demo program once. The tests declare no order and share that database. Each test opens its own
 * invoice dialog and closes it again, and only the recipient test saves a document. Helpers find
 * fields by their label, type into focused fields followed by a key event, queue clicks with
 * invokeLater and answer option panes.
 */
package app.contact.dialog;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Control.Main;
import Control.database.QueryResult;
import Control.database.Settings;
import Tools.dialogs.AutoNumberer;
import Tools.fields.AddressField;
import app.invoice.ui.InvoiceModule;

/** Kontakt-Schnellerfassung, Kontakt-Editor, Gruppen-Zuweisung, Ansprechpartner-Fenster und Kontakt-Wahl im Beleg. */
class ContactJobsTest
{
    @BeforeAll
    static void start() throws Exception
    {
        // Contact 1, number K-1, is already a member of group 5 and owns invoice R-6 with one
        // position. The editor's history tab lists that invoice later on.
        prepare("INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (1, 1, 'K-1')",
                "INSERT INTO KONTAKT_FIRMA (ID, ID_KONTAKT, NAME, BRANCHE) VALUES (1, 1, 'Alpha GmbH', 'Handel')",
                "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, ANREDE, NAME, VORNAME) VALUES (2, 1, 2, 'Berg', 'Anna')",
                "INSERT INTO KONTAKT_KONTAKT (ID, ID_KONTAKT, TYP, WERT) VALUES (3, 1, 4, 'info@alpha.de')",
                "INSERT INTO KONTAKT_KONTAKT (ID, ID_KONTAKT, ID_PERSON, TYP, WERT) VALUES (13, 1, 2, 4, 'anna.berg@alpha.de')",
                "INSERT INTO KONTAKT_COMBOS (ID, COMBONAME, VAL) VALUES (4, 'Gruppe', 'Kunden')",
                "INSERT INTO KONTAKT_COMBOS (ID, COMBONAME, VAL) VALUES (5, 'Gruppe', 'Lieferanten')",
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, DATUM, SUMME_NETTO, SUMME_BRUTTO, ENDBETRAG)"
                        + " VALUES (6, 1, 'R-6', 1, CURRENT_DATE, 100, 119, 119)",
                "INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG, ARTIKELNR) VALUES (8, 'Beratung', 'B-1')",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, ID_ARTIKEL, MENGE, MWST_SATZ, NETTO_GESAMT, BRUTTO_GESAMT)"
                        + " VALUES (7, 6, 8, 2, 19, 100, 119)",
                "INSERT INTO KONTAKT_COMBOS (ID, COMBONAME, VAL) VALUES (10, 'Gruppe', 'Presse')",
                "INSERT INTO KONTAKT_GRUPPE (ID, ID_KONTAKT, ID_GRUPPE) VALUES (11, 1, 5)",
                "INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (9, 2, 'K-9')",
                "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, ANREDE, NAME, VORNAME) VALUES (12, 9, 1, 'Roth', 'Paul')",
                "SET GENERATOR GEN_RECHNUNGSWESEN TO 100");
        startDemo();
    }

    /**
     * Returns the first value of a one-column query as text, or null when there is no row. Counts
     * are therefore compared as strings such as "1".
     */
    static String text(String sql)
    {
        QueryResult db = Main.getDatabase();
        db.runStatement(sql);
        return db.next2() ? String.valueOf(db.getObject(1)) : null;
    }

    /**
     * Returns the first showing dialog whose title passes the predicate. The lookup is repeated
     * through waitFor.
     */
    static JDialog dialog(Predicate<String> title)
    {
        return waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.test(((JDialog) w).getTitle())) return (JDialog) w;
            return null;
        });
    }

    /** Das Feld rechts neben der Beschriftung (auf dem EDT aufzurufen) */
    static <C extends Component> C field(Container root, String label, Class<C> type)
    {
        // Finds the showing label with exactly this text and returns the component that follows it
        // in the same parent. If that component is a container of another type, the first matching
        // descendant inside it is returned instead, for example a text field wrapped in a panel.
        // The label must exist and must not be the last child.
        JLabel l = find(root, JLabel.class, x -> label.equals(x.getText()) && x.isShowing());
        Component[] siblings = l.getParent().getComponents();
        for (int i = 0; i < siblings.length; i++)
            if (siblings[i] == l) return type.cast(siblings[i + 1] instanceof Container && !type.isInstance(siblings[i + 1])
                    ? find((Container) siblings[i + 1], type, x -> true) : siblings[i + 1]);
        return null;
    }

    static void click(Container root, String text)
    {
        // Waits for a showing button with this exact text, then queues its click. This returns
        // before the click runs, so a modal dialog opened by the click does not block the caller,
        // and any effect has to be waited for separately.
        AbstractButton b = waitFor(() -> find(root, AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing()));
        SwingUtilities.invokeLater(b::doClick);
    }

    static void answer(String message, int option)
    {
        // Finds the option pane showing this message and sets its value on the event thread, which
        // closes it with that option.
        JOptionPane pane = optionPane(message);
        onEdt(() -> { pane.setValue(option); return null; });
    }

    /** Tippt den Text ins (fokussierte) Feld und meldet das Loslassen der Taste (wie die Schnellwahl-Listen es erwarten) */
    static void type(JTextComponent field, String text)
    {
        // A focus request can fail while another window is active, so each try brings the field's
        // window to the front first.
        waitFor(() -> {
            if (!field.hasFocus()) { SwingUtilities.getWindowAncestor(field).toFront(); field.requestFocus(); }
            return field.hasFocus();
        });
        onEdt(() -> {
            field.setText(text);
            // The text is set in one step rather than typed. The released key carries its last
            // character, so the text must not be empty.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1)));
            return null;
        });
    }

    /** Neue Rechnung im Rechnungswesen: der Beleg-Dialog */
    static JDialog newInvoice()
    {
        // The new document is the dialog whose title contains 'Rechnung', opened by 'Erstellen' in
        // the invoice module.
        InvoiceModule module = waitFor(InvoiceModule::getInstance);
        click(module, "Erstellen");
        return dialog(t -> t.contains("Rechnung"));
    }

    @Test
    void quickEntrySavesOneContactPerRun()
    {
        // Counting from 'K-0099' gives 'K-0100' for the first dialog and 'K-0101' for the second.
        // This shows that the first number was used up.
        Settings.saveValue("AUTONUM_KONTAKT-NR", "K-0099");
        // Speichern und Schließen, Kunden-Nr. per Knopf aus dem Nummernkreis; der Kontakt wird Empfänger des Belegs
        Tools.Strings.copyToClipboard("Muster GmbH\nHerr Dr. Max Mustermann\nHauptstr. 5\n10115 Berlin\nTel. 030 1234567\ninfo@muster.de");
        // The copied text is pasted into a new contact through the recipient field's 'einfügen'
        // button, which opens the quick-entry dialog.
        JDialog doc = newInvoice();
        AddressField recipient = waitFor(() -> find(doc.getContentPane(), AddressField.class, f -> true));
        click(recipient, "einfügen");
        ContactDialog first = waitFor(() -> showing(ContactDialog.class));
        onEdt(() -> {
            // A synthetic left-button press on the number button draws the next customer number.
            // With 'K-0099' stored, that number is 'K-0100'.
            first.numberButton.dispatchEvent(new java.awt.event.MouseEvent(first.numberButton,
                    java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
            return null;
        });
        assertEquals("K-0100", onEdt(() -> first.customerNumberField.getText()));
        click(first, "Speichern und Schließen");
        waitFor(() -> !first.isShowing());
        assertTrue(first.isSaved());
        // 'Speichern und Schließen' leaves the continue number at 0, while 'Speichern und
        // weiterbearbeiten' below sets it to the new contact's ID.
        assertEquals(0, first.getContinueNumber());
        int id = first.getNumber();
        assertEquals("K-0100", text("SELECT NR FROM KONTAKT_STAMM WHERE ID=" + id));
        // The company entry is stored with TYP 1 and the person-only entry below with TYP 2,
        // matching the seeded K-1 and K-9.
        assertEquals("1", text("SELECT TYP FROM KONTAKT_STAMM WHERE ID=" + id));
        assertEquals("Muster GmbH", text("SELECT NAME FROM KONTAKT_FIRMA WHERE ID_KONTAKT=" + id));
        // Title, first name and last name are split from one pasted line. The salutation word is
        // not part of any of the three.
        assertEquals("Dr. Max Mustermann", text("SELECT TITEL || ' ' || VORNAME || ' ' || NAME FROM KONTAKT_PERSON WHERE ID_KONTAKT=" + id));
        assertEquals("Hauptstr. 5, 10115 Berlin", text("SELECT STRASSE || ', ' || PLZ || ' ' || ORT FROM KONTAKT_ADRESSE WHERE ID_KONTAKT=" + id));
        assertEquals("030 1234567", text("SELECT WERT FROM KONTAKT_KONTAKT WHERE TYP=1 AND ID_KONTAKT=" + id));
        assertEquals("info@muster.de", text("SELECT WERT FROM KONTAKT_KONTAKT WHERE TYP=4 AND ID_KONTAKT=" + id));
        // After saving, the recipient field shows the new contact, starting with the company name.
        // The document is then cancelled, so no invoice is stored.
        waitFor(() -> find(recipient, JTextComponent.class, t -> t.getText().startsWith("Muster GmbH")));
        click(doc, "Abbrechen");
        waitFor(() -> !doc.isShowing());

        // Speichern und weiterbearbeiten, Kunden-Nr. leer: beim Speichern vergeben
        SwingUtilities.invokeLater(() -> new ContactDialog("Frau Petra Klein\nMobil 0170 5555555"));
        // This dialog is opened without a document and with an empty customer number, so the
        // number is drawn at save time.
        ContactDialog second = waitFor(() -> showing(ContactDialog.class));
        click(second, "Speichern und weiterbearbeiten");
        waitFor(() -> !second.isShowing());
        assertEquals(second.getNumber(), second.getContinueNumber());
        assertEquals("K-0101", text("SELECT NR FROM KONTAKT_STAMM WHERE ID=" + second.getNumber()));
        assertEquals("2", text("SELECT TYP FROM KONTAKT_STAMM WHERE ID=" + second.getNumber()));
        assertEquals("0170 5555555", text("SELECT WERT FROM KONTAKT_KONTAKT WHERE TYP=3 AND ID_KONTAKT=" + second.getNumber()));
    }

    @Test
    void numberAndQuickEntryRules()
    {
        // Nummernkreis: die letzte Ziffernfolge zählt hoch, Stellenzahl und Rest bleiben
        String[][] cases = { { "RE-0041", "RE-0042" }, { "R-99", "R-100" }, { "K12a", "K13a" }, { "ABC", "ABC1" }, { "", "1" } };
        // Each pair holds a stored value and the expected next value when nothing is saved.
        // 'RE-0041' keeps four digits, 'R-99' grows to 'R-100', 'K12a' counts up the digits before
        // the suffix, 'ABC' gains a '1', and an empty value starts at '1'.
        for (String[] c : cases)
        {
            Settings.saveValue("AUTONUM_TEST", c[0]);
            assertEquals(c[1], AutoNumberer.numberFor("AUTONUM_TEST", false), c[0]);
        }
        // The loop left '' stored, and its calls did not save. So the first saving call yields '1'
        // and stores it, and the next one continues from there.
        assertEquals("1", AutoNumberer.numberFor("AUTONUM_TEST", true));
        assertEquals("2", AutoNumberer.numberFor("AUTONUM_TEST", true)); // vergeben heißt gespeichert

        // Bedeutung der eingefügten Zeilen
        assertEquals(ContactEntry.MAIL, ContactEntry.guessType("max@example.de"));
        assertEquals(ContactEntry.WEB, ContactEntry.guessType("www.example.de"));
        assertEquals(ContactEntry.FAX, ContactEntry.guessType("Fax: 030 99"));
        assertEquals(ContactEntry.PHONE, ContactEntry.guessType("+49 30 123456"));
        // A country prefix and a dash before the postcode still count as a postcode-and-city line.
        assertEquals(ContactEntry.ZIP_CITY, ContactEntry.guessType("D-80331 München"));
        assertEquals(ContactEntry.STREET, ContactEntry.guessType("Am Ring 12a"));
        assertEquals(ContactEntry.COMPANY, ContactEntry.guessType("Beispiel & Co. KG"));
        assertEquals(ContactEntry.FULL_NAME, ContactEntry.guessType("Frau Erika Muster"));
        assertEquals(ContactEntry.COUNTRY, ContactEntry.guessType("Österreich"));
        assertEquals(ContactEntry.IGNORE, ContactEntry.guessType("Mit freundlichen Grüßen"));
        app.contacts.Person p = new app.contacts.Person();
        // 'Familie' gives salutation 3 and the two academic titles are kept together. The last
        // word becomes the surname, and the words between become the first names.
        ContactEntry.parseName(p, "Familie Prof. Dr. Hans Peter Meyer");
        assertEquals(3, p.salutation);
        assertEquals("Prof. Dr.", p.title);
        assertEquals("Hans Peter", p.firstName);
        assertEquals("Meyer", p.lastName);

        // ohne Firma und Namen wird nichts gespeichert; eine vergebene Kunden-Nr. wird abgelehnt; der Dialog bleibt offen
        String count = text("SELECT COUNT(*) FROM KONTAKT_STAMM");
        // Both pasted lines are address lines, so neither a company nor a name is found and the
        // first save is refused.
        SwingUtilities.invokeLater(() -> new ContactDialog("Hauptstr. 5\n10115 Berlin"));
        ContactDialog dialog = waitFor(() -> showing(ContactDialog.class));
        click(dialog, "Speichern und Schließen");
        answer("Es ist weder eine Firma noch ein Name angegeben.", JOptionPane.OK_OPTION);
        // The first entry is turned into a company line and the taken number K-1 is entered, so
        // the second refusal is about the number. entries is read as a raw list, hence the cast.
        onEdt(() -> {
            ((ContactEntry) dialog.entries.get(0)).setType(ContactEntry.COMPANY);
            dialog.customerNumberField.setText("K-1");
            return null;
        });
        click(dialog, "Speichern und Schließen");
        answer("Die Kunden-Nr. K-1 ist bereits vergeben.", JOptionPane.OK_OPTION);
        assertTrue(onEdt(dialog::isShowing));
        assertFalse(dialog.isSaved());
        // The count taken before the dialog opened is unchanged, so neither attempt inserted a
        // contact.
        assertEquals(count, text("SELECT COUNT(*) FROM KONTAKT_STAMM"));
        click(dialog, "Abbrechen");
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    void contactEditorRejectsMissingNameAndTakenNumber()
    {
        JDialog doc = newInvoice();
        AddressField recipient = waitFor(() -> find(doc.getContentPane(), AddressField.class, f -> true));
        click(recipient, "neu");
        JDialog editor = dialog("Neuer Kontakt"::equals);
        click(editor, "Speichern");
        answer("Bitte den Namen angeben.", JOptionPane.OK_OPTION);
        onEdt(() -> {
            // With Art at index 0 a company name is required, so a name alone is refused with the
            // second message.
            field(editor, "Art", JComboBox.class).setSelectedIndex(0);
            field(editor, "Name", JTextField.class).setText("Ohnefirma");
            return null;
        });
        click(editor, "Speichern");
        answer("Bitte den Firmennamen angeben.", JOptionPane.OK_OPTION);
        onEdt(() -> {
            field(editor, "Firma", JTextField.class).setText("Zweite GmbH");
            // K-1 belongs to the seeded company, and the refusal message names that company.
            field(editor, "Kunden-Nr.", JTextField.class).setText("K-1");
            return null;
        });
        click(editor, "Speichern");
        answer("Die Kunden-Nr. K-1 ist bereits an Alpha GmbH vergeben.", JOptionPane.OK_OPTION);
        assertTrue(onEdt(editor::isShowing));
        assertEquals("0", text("SELECT COUNT(*) FROM KONTAKT_FIRMA WHERE NAME='Zweite GmbH'"));

        // ein Land ohne Orts-Datenbank liefert keine Vorschläge
        onEdt(() -> { field(editor, "Land", JComboBox.class).setSelectedItem("Österreich"); return null; });
        // For Österreich the postcode field offers no list. After typing, no JList with entries is
        // present anywhere in the editor.
        JTextField zip = onEdt(() -> field(editor, "PLZ", JTextField.class));
        type(zip, "101");
        assertNull(onEdt(() -> find(editor, JList.class, l -> l.getModel().getSize() > 0)));

        click(editor, "Abbrechen");
        waitFor(() -> !editor.isShowing());
        // Cancelling the editor leaves the recipient field empty.
        assertEquals("", onEdt(() -> find(recipient, JTextComponent.class, t -> true).getText()));
        click(doc, "Abbrechen");
        waitFor(() -> !doc.isShowing());
    }

    @Test
    void invoiceRecipientIsCreatedInContactEditorAndChosen()
    {
        JDialog doc = newInvoice();
        AddressField recipient = waitFor(() -> find(doc.getContentPane(), AddressField.class, f -> true));
        click(recipient, "neu");
        JDialog editor = dialog("Neuer Kontakt"::equals);
        // Art index 1 is used for a person contact, which is stored with TYP 2 as the check after
        // saving shows.
        onEdt(() -> { field(editor, "Art", JComboBox.class).setSelectedIndex(1); return null; });
        onEdt(() -> { field(editor, "Vorname", JTextField.class).setText("Erika"); return null; });
        onEdt(() -> { field(editor, "Name", JTextField.class).setText("Schulz"); return null; });

        // PLZ-Schnellwahl: die Liste zeigt die Orte zur eingegebenen PLZ, die Wahl füllt Ort und Koordinaten
        JTextField zip = onEdt(() -> field(editor, "PLZ", JTextField.class));
        // Typing '101' fills the place list, whose first entry is '10115 Berlin'. Picking it fills
        // the city and the coordinate fields.
        type(zip, "101");
        JList places = waitFor(() -> find(editor, JList.class, l -> l.getModel().getSize() > 0));
        assertEquals("10115 Berlin", String.valueOf(onEdt(() -> places.getModel().getElementAt(0))));
        onEdt(() -> { places.setSelectedIndex(0); return null; });
        assertEquals("Berlin", onEdt(() -> field(editor, "Ort", JTextField.class).getText()));
        // Commas are replaced before comparing, so the check holds whichever decimal separator the
        // locale uses.
        assertEquals("13.3842", onEdt(() -> field(editor, "Längengrad", JTextField.class).getText().replace(',', '.')));

        click(editor, "Speichern");
        waitFor(() -> !editor.isShowing());
        String id = text("SELECT ID_KONTAKT FROM KONTAKT_PERSON WHERE NAME='Schulz'");
        assertEquals("2", text("SELECT TYP FROM KONTAKT_STAMM WHERE ID=" + id));
        // The latitude is stored in the address row with six decimals.
        assertEquals("52.532200", text("SELECT BREITENGRAD FROM KONTAKT_ADRESSE WHERE ID_KONTAKT=" + id));
        assertTrue(onEdt(() -> find(recipient, JTextComponent.class, t -> t.getText().startsWith("Erika Schulz")) != null));

        click(doc, "Speichern");
        waitFor(() -> !doc.isShowing());
        // R-6 is the seeded invoice, so the only other document is the one just saved, and its
        // contact is the new person.
        assertEquals(id, text("SELECT ID_KONTAKT FROM R_DOKUMENTE WHERE ID<>6"));
    }

    /**
     * Selects every list entry whose text starts with item, so the last match stays selected, then
     * presses OK on the event thread. With no match, OK is pressed with nothing selected.
     */
    static void choose(String title, String item)
    {
        JDialog chooser = dialog(title::equals);
        onEdt(() -> {
            JList list = find(chooser, JList.class, l -> true);
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (String.valueOf(list.getModel().getElementAt(i)).startsWith(item)) list.setSelectedIndex(i);
            button(chooser, "OK").doClick();
            return null;
        });
    }

    /**
     * Tab titles may contain HTML, so tags are stripped before the prefix check. Every matching
     * tab is selected in turn, leaving the last one selected.
     */
    static void tab(JDialog editor, String title)
    {
        onEdt(() -> {
            javax.swing.JTabbedPane tabs = find(editor, javax.swing.JTabbedPane.class, t -> true);
            for (int i = 0; i < tabs.getTabCount(); i++)
                if (tabs.getTitleAt(i).replaceAll("<[^>]+>", "").startsWith(title)) tabs.setSelectedIndex(i);
            return null;
        });
    }

    @Test
    void contactEditorFromInvoiceRecipient()
    {
        JDialog doc = newInvoice();
        AddressField recipient = waitFor(() -> find(doc.getContentPane(), AddressField.class, f -> true));
        // The '...' button opens two choosers in a row: first for the contact, then for its
        // contact person.
        click(recipient, "...");
        choose("Empfänger wählen / bearbeiten", "Alpha GmbH");
        choose("Ansprechpartner wählen", "Anna Berg");
        click(recipient, "bearbeiten");
        JDialog editor = dialog(t -> t.startsWith("Kontakt bearbeiten: Alpha GmbH"));

        // Übersicht: HTML-Zusammenfassung
        String html = waitFor(() -> find(editor, JTextPane.class, p -> p.getText().contains("Alpha GmbH"))).getText();
        // The overview's summary has to list the company's own address from KONTAKT_KONTAKT.
        assertTrue(html.contains("info@alpha.de"), html);
        // the contact person with her own e-mail address
        assertNotNull(onEdt(() -> find(editor, JTextPane.class, p -> p.getText().contains("Anna Berg") && p.getText().contains("anna.berg@alpha.de"))));

        // Weitere Daten
        tab(editor, "Weitere");
        // Faktura-Verlauf: Doppelklick öffnet den Beleg
        tab(editor, "Faktura");
        // The history tab lists one row, the seeded R-6. A released event with click count 2 opens
        // it, and it is queued because the opened dialog is modal.
        JXTable history = waitFor(() -> find(editor, JXTable.class, t -> t.getRowCount() == 1));
        onEdt(() -> {
            history.setRowSelectionInterval(0, 0);
            return null;
        });
        SwingUtilities.invokeLater(() -> history.dispatchEvent(new java.awt.event.MouseEvent(history,
                java.awt.event.MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 2, false)));
        JDialog invoice = dialog(t -> t.contains("R-6"));
        click(invoice, "Abbrechen");
        waitFor(() -> !invoice.isShowing());

        // Bankverbindung: Bank über die BLZ finden, speichern, zweite anlegen und löschen
        tab(editor, "Bank");
        JTextField blz = onEdt(() -> field(editor, "BLZ", JTextField.class));
        // Typing a BLZ prefix fills the bank suggestions, and the wait also checks the first
        // entry's bank name. Choosing it fills bank name, BLZ and BIC.
        type(blz, "3704");
        JList banks = waitFor(() -> find(editor, JList.class, l -> l.getModel().getSize() > 0
                && String.valueOf(l.getModel().getElementAt(0)).contains("Commerzbank")));
        onEdt(() -> { banks.setSelectedIndex(0); return null; });
        assertEquals("COBADEFFXXX", onEdt(() -> field(editor, "BIC", JTextField.class).getText()));
        onEdt(() -> { field(editor, "IBAN", JTextField.class).setText("DE89370400440532013000"); return null; });
        click(editor, "Speichern");
        // The stored BLZ is the full eight digits from the chosen suggestion, not the typed
        // prefix.
        waitFor(() -> "Commerzbank".equals(text("SELECT BANK FROM KONTAKT_BANK WHERE ID_KONTAKT=1")));
        assertEquals("37040044", text("SELECT BLZ FROM KONTAKT_BANK WHERE ID_KONTAKT=1"));
        click(editor, "Neue Bankverbindung");
        waitFor(() -> field(editor, "BLZ", JTextField.class).getText().isEmpty());
        // Suche nach dem Namen (Wortteil) und nach der BIC
        type(onEdt(() -> field(editor, "Bank", JTextField.class)), "sparkasse");
        // Typing part of a bank name yields two suggestions. Typing part of a BIC narrows the same
        // list to one, whose choice fills the BLZ.
        waitFor(() -> banks.getModel().getSize() == 2);
        type(onEdt(() -> field(editor, "BIC", JTextField.class)), "ingd");
        waitFor(() -> banks.getModel().getSize() == 1 && String.valueOf(banks.getModel().getElementAt(0)).endsWith("ING-DiBa"));
        onEdt(() -> { banks.setSelectedIndex(0); return null; });
        assertEquals("50010517", onEdt(() -> field(editor, "BLZ", JTextField.class).getText()));
        onEdt(() -> { field(editor, "Bezeichnung", JTextField.class).setText("Zweitkonto"); return null; });
        click(editor, "Speichern");
        waitFor(() -> "2".equals(text("SELECT COUNT(*) FROM KONTAKT_BANK WHERE ID_KONTAKT=1")));
        // The delete confirmation names the entry by its label 'Zweitkonto'. Afterwards one bank
        // row remains for contact 1.
        click(editor, "ausgewählte Bankverbindung löschen");
        answer("Zweitkonto wirklich löschen?", JOptionPane.YES_OPTION);
        waitFor(() -> "1".equals(text("SELECT COUNT(*) FROM KONTAKT_BANK WHERE ID_KONTAKT=1")));

        // Gruppen: zuordnen und Gruppennamen bearbeiten
        tab(editor, "Gruppen");
        // Ticking a group box writes the KONTAKT_GRUPPE row at once, before the editor is saved.
        JCheckBox customers = waitFor(() -> find(editor, JCheckBox.class, c -> "Kunden".equals(c.getText())));
        onEdt(() -> { customers.doClick(); return null; });
        assertEquals("1", text("SELECT COUNT(*) FROM KONTAKT_GRUPPE WHERE ID_KONTAKT=1 AND ID_GRUPPE=4"));
        click(editor, "verfügbare Gruppen bearbeiten");
        JDialog groups = dialog("Gruppe bearbeiten"::equals);
        onEdt(() -> { find(groups, JList.class, l -> true).setSelectedIndex(0); return null; });
        click(groups, "Umbenennen");
        JDialog ask = dialog("Gruppe"::equals);
        // The rename prompt is an input option pane, so the new value is set before OK and the
        // pane returns it.
        JOptionPane input = onEdt(() -> find(ask, JOptionPane.class, p -> true));
        onEdt(() -> { input.setInputValue("Stammkunden"); input.setValue(JOptionPane.OK_OPTION); return null; });
        waitFor(() -> "Stammkunden".equals(text("SELECT VAL FROM KONTAKT_COMBOS WHERE ID=4")));
        click(groups, "Schließen");
        // After the group editor closes, the same checkbox carries the new name and is still
        // ticked.
        waitFor(() -> find(editor, JCheckBox.class, c -> "Stammkunden".equals(c.getText()) && c.isSelected()));

        click(editor, "Speichern");
        waitFor(() -> !editor.isShowing());

        // wieder geöffnet zeigt die Übersicht Gruppe und Bankverbindung
        click(recipient, "bearbeiten");
        JDialog again = dialog(t -> t.startsWith("Kontakt bearbeiten: Alpha GmbH"));
        // Reopened, the summary lists the renamed group and the saved IBAN.
        waitFor(() -> find(again, JTextPane.class, p -> p.getText().contains("Stammkunden")));
        assertTrue(onEdt(() -> find(again, JTextPane.class, p -> p.getText().contains("DE89370400440532013000")) != null));
        click(again, "Abbrechen");
        waitFor(() -> !again.isShowing());
        click(doc, "Abbrechen");
        waitFor(() -> !doc.isShowing());
    }

    @Test
    void groupAssignedInContactWindowAndContactPersonsPopUpAtTheAddress()
    {
        JDialog doc = newInvoice();
        AddressField recipient = waitFor(() -> find(doc.getContentPane(), AddressField.class, f -> true));
        click(recipient, "...");
        choose("Empfänger wählen / bearbeiten", "Alpha GmbH");
        // The entry starting with '(kein' is chosen in the second chooser, so the recipient is set
        // without a single contact person.
        choose("Ansprechpartner wählen", "(kein");

        // die Maus über der Anschrift zeigt die Ansprechpartner des Kontakts
        javax.swing.JTextArea address = onEdt(() -> find(recipient, javax.swing.JTextArea.class, t -> true));
        // Moving the mouse into the address area shows the pop-up with the contact's persons. The
        // pop-up must be owned by the document dialog, and leaving the area hides it again.
        SwingUtilities.invokeLater(() -> address.dispatchEvent(new java.awt.event.MouseEvent(address,
                java.awt.event.MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 3, 3, 0, false)));
        AddressPopupWindow popup = waitFor(() -> showing(AddressPopupWindow.class));
        assertTrue(onEdt(() -> find(popup.getContentPane(), JTextPane.class, p -> true).getText()).contains("Frau Anna Berg"));
        assertSame(doc, popup.getOwner(), "owned by the document dialog, so shown above it");
        SwingUtilities.invokeLater(() -> address.dispatchEvent(new java.awt.event.MouseEvent(address,
                java.awt.event.MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 3, 3, 0, false)));
        waitFor(() -> !popup.isVisible());

        // Kontakt-Fenster, Reiter Gruppen: "Presse" zuweisen, "Lieferanten" entfernen
        click(recipient, "bearbeiten");
        JDialog editor = dialog(t -> t.startsWith("Kontakt bearbeiten: Alpha GmbH"));
        tab(editor, "Gruppen");
        click(editor, "Gruppen zuweisen...");
        JDialog assign = dialog("Gruppen zuweisen"::equals);
        // Each OverwriteChoicePanel row stands for one group, found by groupId. Component 2 is
        // pressed in the row for group 10 and component 3 in the row for group 5.
        waitFor(() -> find(assign, OverwriteChoicePanel.class, r -> r.getContact().groupId == 10));
        onEdt(() -> {
            ((AbstractButton) find(assign, OverwriteChoicePanel.class, r -> r.getContact().groupId == 10).getComponent(2)).doClick();
            ((AbstractButton) find(assign, OverwriteChoicePanel.class, r -> r.getContact().groupId == 5).getComponent(3)).doClick();
            return null;
        });
        click(assign, "OK");
        waitFor(() -> !assign.isShowing());
        assertEquals("1", text("SELECT COUNT(*) FROM KONTAKT_GRUPPE WHERE ID_GRUPPE=10 AND ID_KONTAKT=1"));
        // Contact 1 was the only seeded member of group 5, so no row for that group remains
        // anywhere.
        assertEquals("0", text("SELECT COUNT(*) FROM KONTAKT_GRUPPE WHERE ID_GRUPPE=5"));
        // After the assign dialog closes, the editor's group tab shows 'Presse' ticked.
        waitFor(() -> find(editor, JCheckBox.class, c -> "Presse".equals(c.getText()) && c.isSelected()));
        click(editor, "Abbrechen");
        waitFor(() -> !editor.isShowing());
        click(doc, "Abbrechen");
        waitFor(() -> !doc.isShowing());
    }
}
