/*
 * Ordered UI tests on vehicle management that share one program run and one VehicleFrame.
 * startProgram inserts a contact, an extra field named Werkstatt, an article and invoice 301 with
 * one item, selects edition 1 before startDemo and opens Fahrzeuge from menu 1. The order matters:
 * test 1 creates F-1 and F-2, and later tests find them by number through idOf. Test 2 stores
 * 45000 km that the data sheet of test 4 expects, and test 6 deletes F-2. The helpers find dialogs
 * among all windows, locate fields by the label before them and type text through key listeners.
 */
package app.ui.input;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.function.Predicate;
import java.util.zip.ZipFile;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.pushingpixels.flamingo.api.common.JCommandButton;

import Control.AppConfig;
import Control.Edition;
import Control.Main;
import Control.database.QueryResult;
import Control.database.Settings;
import Tools.fields.ContactSelector;
import Tools.widgets.DateField;
import app.billing.InvoiceItem;
import app.ui.WaitCursor;
import app.vehicle.Vehicle;

/** Jobs of the vehicle management ("Fahrzeuge", edition 1 "Kfz"), reached from the main window's "Module" menu. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VehicleJobsTest
{
    /**
     * Set once in startProgram and used by every test, so the tests only pass in their declared
     * order.
     */
    static VehicleFrame frame;
    /**
     * Program folder returned by prepare; the CSV export is written here.
     */
    static Path root;

    @BeforeAll
    static void startProgram() throws Exception
    {
        root = prepare("INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (1, 2, 'K-100')",
                "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, NAME, VORNAME) VALUES (1, 1, 'Meier', 'Anna')",
                "INSERT INTO KONTAKT_ADRESSE (ID, ID_KONTAKT, STRASSE, PLZ, ORT) VALUES (1, 1, 'Hauptstr. 5', '12345', 'Musterstadt')",
                "INSERT INTO VARIABLE_FELDER (ID, TYP, NAME) VALUES (600, 'Kfz', 'Werkstatt')",
                "INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG, ARTIKELNR) VALUES (1, 'Ölwechsel', 'W-1')",
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, ID_PERSON, DATUM, ZAHLUNGSZIEL, ID_ZAHLUNGSART, SUMME_NETTO,"
                        + " SUMME_BRUTTO, ENDBETRAG) VALUES (301, 1, 'R-301', 1, 1, CURRENT_DATE, CURRENT_DATE + 14, 1, 100, 119, 119)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, ID_ARTIKEL, MENGE, MWST_SATZ, NETTO_EINZEL, BRUTTO_EINZEL,"
                        + " NETTO_GESAMT, BRUTTO_GESAMT, SORTIERUNG) VALUES (1, 301, 1, 1, 19, 100, 119, 100, 119, 1)");
        // Must come before startDemo so the program starts as edition 1.
        Edition.setVersion(1);
        startDemo();
        Settings.put("NO_PRINT_INFO_DIALOG", true);
        JMenuItem item = onEdt(() -> find(WaitCursor.getMainFrame().getJMenuBar().getMenu(1), JMenuItem.class,
                i -> "Fahrzeuge".equals(i.getText())));
        onEdt(() -> { item.doClick(); return null; });
        frame = waitFor(() -> find(WaitCursor.getMainFrame().getContentPane(), VehicleFrame.class, VehicleFrame::isVisible));
    }

    /**
     * Returns the first showing JDialog that matches, polled by waitFor until one appears.
     */
    static JDialog dialog(Predicate<JDialog> match)
    {
        return waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && match.test((JDialog) w)) return (JDialog) w;
            return null;
        });
    }

    /** The vehicle's edit dialog (with tabs) */
    static JDialog editor()
    {
        // The edit dialog is told apart from the pre-form by its tab pane; startNew uses the
        // opposite test.
        return dialog(d -> find(d, JTabbedPane.class, t -> true) != null);
    }

    /** The component following the caption in its form row */
    static Component next(Container root, String caption)
    {
        // Takes the component directly after the label among its parent's children; it throws if
        // no label has exactly this caption.
        JLabel label = find(root, JLabel.class, l -> caption.equals(l.getText()));
        Container row = label.getParent();
        return row.getComponent(Arrays.asList(row.getComponents()).indexOf(label) + 1);
    }

    /**
     * If the row holds a container, the first plain text field inside it is returned, skipping
     * formatted fields; in a date row this is the months field beside the date, which fill uses
     * for the interval.
     */
    static JTextField text(Container root, String caption)
    {
        Component c = next(root, caption);
        return c instanceof JTextField ? (JTextField) c
                : find((Container) c, JTextField.class, f -> !(f instanceof JFormattedTextField));
    }

    /**
     * The date widget inside the container that follows the caption.
     */
    static DateField date(Container root, String caption)
    {
        return find((Container) next(root, caption), DateField.class, f -> true);
    }

    /** Types the text key by key through the field's key listeners, as the keyboard would */
    static void type(JTextField field, String text)
    {
        // For each character a KEY_TYPED event goes to the listeners; if none consumes it, the
        // character is inserted like a keystroke, and a KEY_RELEASED follows. This lets the field
        // drop or change characters: 9999/x-z ends up as 9999/XZ.
        for (char c : text.toCharArray())
        {
            KeyEvent typed = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
            for (KeyListener l : field.getKeyListeners()) l.keyTyped(typed);
            if (!typed.isConsumed()) field.replaceSelection(String.valueOf(typed.getKeyChar()));
            KeyEvent released = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c);
            for (KeyListener l : field.getKeyListeners()) l.keyReleased(released);
        }
    }

    static void click(Container root, String text)
    {
        SwingUtilities.invokeLater(() -> button(root, text).doClick());
    }

    /** Answers the open message containing the text and returns the message */
    static String answer(String message, int option)
    {
        // The message is returned so callers can check text beyond the part that was matched, such
        // as the exported row count.
        JOptionPane pane = optionPane(message);
        onEdt(() -> { pane.setValue(option); return null; });
        return String.valueOf(pane.getMessage());
    }

    /** "Neu": the pre-form with holder and key numbers; returns it */
    static VehicleData startNew(int holder, String keys)
    {
        // The pre-form is the dialog titled Neues Fahrzeug without a tab pane; a holder id of 0
        // leaves the vehicle without a contact, as test 1 checks.
        click(frame, "Neu");
        JDialog start = dialog(d -> "Neues Fahrzeug".equals(d.getTitle()) && find(d, JTabbedPane.class, t -> true) == null);
        VehicleData data = waitFor(() -> find(start, VehicleData.class, x -> true));
        onEdt(() -> {
            find(data, ContactSelector.class, x -> true).setSelectedId(holder);
            // The keys are typed, not set, so the field's key listeners run the type lookup.
            type(text(data, "Schlüssel-Nr. (HSN/TSN)"), keys);
            return null;
        });
        return data;
    }

    /**
     * Each date gets the same months value as its interval: a last HU of 15.03.2025 with 24 gives
     * a next HU of 15.03.2027.
     */
    static void fill(JDialog editor, String nr, String plate, GregorianCalendar hu, String huMonths)
    {
        onEdt(() -> {
            text(editor, "Nr.").setText(nr);
            text(editor, "Kennzeichen").setText(plate);
            date(editor, "Letzte HU").setDate(hu);
            text(editor, "Letzte HU").setText(huMonths);
            date(editor, "Letzte AU").setDate(hu);
            text(editor, "Letzte AU").setText(huMonths);
            return null;
        });
    }

    /**
     * Uses Main.getDatabase, not the cached query, and returns the first column of the first row,
     * or null when there is no row.
     */
    static Object value(String sql)
    {
        QueryResult db = Main.getDatabase();
        db.runStatement(sql);
        return db.next2() ? db.getObject(1) : null;
    }

    static int idOf(String nr)
    {
        // value returns null when no vehicle has this number, and the cast then throws
        // NullPointerException.
        return ((Number) value("SELECT ID FROM R_KFZ WHERE NR='" + nr + "'")).intValue();
    }

    /**
     * An ODT file is a ZIP archive; only its content.xml is read, as UTF-8.
     */
    static String odt(File file) throws Exception
    {
        try (ZipFile zip = new ZipFile(file))
        {
            return new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Double-click on the vehicle's row opens its edit dialog */
    static JDialog edit(String nr)
    {
        // The row is selected through the model, then a MOUSE_RELEASED event with click count 2 is
        // dispatched through invokeLater, because the dialog it opens is modal.
        int id = idOf(nr);
        JXTable table = onEdt(() -> find(frame, JXTable.class, t -> true));
        onEdt(() -> { frame.tableModel.selectId(id); return null; });
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 5, 5, 2, false)));
        return editor();
    }

    @Test
    @Order(1)
    void createTwoVehiclesOneByKeyNumbers()
    {
        // The lower-case keys are shown upper case, and the lookup fills in the vehicle type
        // label.
        VehicleData data = startNew(1, "0603/bjm");
        assertEquals("0603/BJM", onEdt(() -> text(data, "Schlüssel-Nr. (HSN/TSN)").getText()));
        assertEquals("Volkswagen Golf 1.4 TSI", onEdt(() -> find(data, JLabel.class, l -> l.getText().startsWith("Volks")).getText()));
        click(data.getRootPane().getContentPane(), "Weiter");
        JDialog editor = editor();
        // The HSN part of the keys is carried into the editor's key field.
        assertEquals("0603", onEdt(() -> text(editor, "Schlüssel-Nr. 2 / 3").getText()));
        // GregorianCalendar months count from 0, so 2 is March and the date is 15.03.2025.
        fill(editor, "F-1", "B-XY 123", new GregorianCalendar(2025, 2, 15), "24");
        click(editor, "Speichern");
        waitFor(() -> !editor.isShowing());

        // The second vehicle has no holder and no keys; its manufacturer is chosen in the editor
        // instead.
        click(startNew(0, "").getRootPane().getContentPane(), "Weiter");
        JDialog second = editor();
        fill(second, "F-2", "M-AB 42", new GregorianCalendar(2026, 5, 10), "24");
        onEdt(() -> {
            ((JComboBox<?>) next(second, "Hersteller")).setSelectedItem("Opel");
            // Month 1 is February: last service 01.02.2026 with an interval of 12 months.
            date(second, "Letzte Durchsicht").setDate(new GregorianCalendar(2026, 1, 1));
            text(second, "Letzte Durchsicht").setText("12");
            return null;
        });
        click(second, "Speichern");
        // Waits until both saved vehicles are listed.
        waitFor(() -> frame.tableModel.getRowCount() == 2);

        QueryResult db = Main.getDatabase();
        db.runStatement("SELECT * FROM R_KFZ_VIEW WHERE NR='F-1'");
        assertTrue(db.next2());
        assertEquals("Volkswagen", db.getText("HERSTELLER"));
        assertEquals("Golf 1.4 TSI", db.getText("MODEL"));
        assertEquals("BJM", db.getText("SCHLUESSEL3"));
        // Power, model and TSN come from the key lookup, not from the editor fields.
        assertEquals("90 kw (122 PS)", db.getText("LEISTUNG"));
        assertEquals("Anna Meier", db.getText("NAME"));
        db.runStatement("SELECT * FROM R_KFZ_VIEW WHERE NR='F-2'");
        assertTrue(db.next2());
        assertEquals("Opel", db.getText("HERSTELLER"));
        assertEquals(0, db.getIntValue("ID_KONTAKT"));
        assertEquals(12, db.getIntValue("NEXT_DURCHSICHT"));
    }

    @Test
    @Order(2)
    void listFindsByNextHuAndFiltersAndDoubleClickEdits()
    {
        int f1 = idOf("F-1");
        // A tyre record for F-1 serves the tyre filter and the tyre tab later in this test.
        Main.getDatabase().runStatement("INSERT INTO R_KFZ_REIFEN (ID, ID_KONTAKT, ID_KFZ, BEZEICHNUNG, ANZAHL, GROESSE)"
                + " VALUES (1, 1, " + f1 + ", 'Winterreifen', 4, '205/55 R16')");
        // nächste HU/AU im März 2027: nur F-1 (HU 15.03.2025 + 24 Monate)
        onEdt(() -> {
            ((DateField) ((Container) frame.inspectionRange.getComponent(0)).getComponent(1)).setDate(new GregorianCalendar(2027, 2, 1));
            ((DateField) ((Container) frame.inspectionRange.getComponent(1)).getComponent(1)).setDate(new GregorianCalendar(2027, 2, 31));
            button(frame, "Aktualisieren").doClick();
            return null;
        });
        // Only F-1 has its next HU in March 2027; F-2's 10.06.2026 plus 24 months falls in June
        // 2028.
        assertEquals(java.util.List.of(f1), onEdt(() -> frame.tableModel.getAllIds()));
        onEdt(() -> { button(frame, "Suche leeren").doClick(); return null; });
        assertEquals(2, onEdt(() -> frame.tableModel.getRowCount()));

        // With this filter on, only F-2 is listed; the next step clicks it again before switching
        // on the tyre filter.
        onEdt(() -> { button(frame, "Kunden-Fahrzeuge").doClick(); return null; });
        assertEquals(java.util.List.of(idOf("F-2")), onEdt(() -> frame.tableModel.getAllIds()));
        onEdt(() -> { button(frame, "Kunden-Fahrzeuge").doClick(); button(frame, "nur mit Reifen-Einlagerung").doClick(); return null; });
        assertEquals(java.util.List.of(f1), onEdt(() -> frame.tableModel.getAllIds()));
        onEdt(() -> {
            button(frame, "Suche leeren").doClick();
            frame.searchField.setText("Opel");
            // Enter is delivered straight to the listeners as a key release, and the search reacts
            // to it.
            for (KeyListener l : frame.searchField.getKeyListeners())
                l.keyReleased(new KeyEvent(frame.searchField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        assertEquals(java.util.List.of(idOf("F-2")), onEdt(() -> frame.tableModel.getAllIds()));
        // weitere Daten: Suche im Feld "Werkstatt"
        Main.getDatabase().runStatement("INSERT INTO VARIABLE_DATEN (ID, ID_FELD, ID_ITEM, DATEN) VALUES (1, 600, " + idOf("F-2")
                + ", 'Autohaus Nord')");
        onEdt(() -> {
            button(frame, "Suche leeren").doClick();
            // The lower-case term still finds Autohaus Nord in the extra field.
            find(frame.extraSearch, JTextField.class, f -> true).setText("nord");
            find(frame.extraSearch, JTextField.class, f -> true).postActionEvent();
            return null;
        });
        assertEquals(java.util.List.of(idOf("F-2")), onEdt(() -> frame.tableModel.getAllIds()));
        onEdt(() -> { button(frame, "Suche leeren").doClick(); return null; });

        JDialog editor = edit("F-1");
        assertTrue(editor.getTitle().startsWith("Fahrzeug bearbeiten: F-1 Volkswagen Golf 1.4 TSI"), editor.getTitle());
        JTabbedPane tabs = onEdt(() -> find(editor, JTabbedPane.class, t -> true));
        // The last tab holds the tyres; its table is polled until the one tyre row appears.
        onEdt(() -> { tabs.setSelectedIndex(tabs.getTabCount() - 1); return null; });
        JTable tyres = waitFor(() -> find((Container) tabs.getSelectedComponent(), JTable.class, t -> t.getRowCount() == 1));
        // Column 2 holds the size.
        assertEquals("205/55 R16", onEdt(() -> tyres.getValueAt(0, 2)));
        onEdt(() -> {
            tabs.setSelectedIndex(0);
            // The km value saved here is the 45000 that the data sheet test expects.
            text(editor, "km-Stand, am").setText("45000");
            return null;
        });
        click(editor, "Speichern");
        waitFor(() -> !editor.isShowing());
        assertEquals(45000, ((Number) value("SELECT KM_STAND FROM R_KFZ WHERE ID=" + f1)).intValue());
    }

    @Test
    @Order(3)
    void exportAllVehiclesAsCsv() throws Exception
    {
        // The whole-stock export item in the frame's first menu.
        JMenuItem item = onEdt(() -> find(frame.getJMenuBar().getMenu(0), JMenuItem.class, i -> "gesamten Bestand".equals(i.getText())));
        SwingUtilities.invokeLater(item::doClick);
        Path csv = root.resolve("fahrzeuge.csv");
        JFileChooser chooser = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) return find(((JDialog) w).getContentPane(), JFileChooser.class, x -> true);
            return null;
        });
        onEdt(() -> { chooser.setSelectedFile(csv.toFile()); chooser.approveSelection(); return null; });
        // Two rows: F-1 and F-2 both still exist at this point.
        assertTrue(answer("Zeilen exportiert", JOptionPane.OK_OPTION).startsWith("2 Zeilen exportiert"));
        // The export is read as ISO-8859-1 and checked by its quoted, semicolon-separated fields.
        String content = Files.readString(csv, StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("\"Nr.\";\"aktiv\";\"Hersteller\";\"Modell\";\"Kunden-Nr.\";\"Halter\""), content);
        assertTrue(content.contains("\"Werkstatt\""), "extra field column");
        assertTrue(content.contains("\"F-1\";\"X\";\"Volkswagen\";\"Golf 1.4 TSI\";\"K-100\";\"Meier, Anna\";\"0603\";\"BJM\";\"B-XY 123\""),
                content);
        // 15.03.2025 plus the 24-month interval.
        assertTrue(content.contains("\"15.03.2027\""), "next HU");
        assertTrue(content.contains("\"F-2\";\"X\";\"Opel\""), content);
        assertTrue(content.contains("\"Autohaus Nord\""), "extra field value");
    }

    @Test
    @Order(4)
    void printDataSheetFromTemplate() throws Exception
    {
        JDialog editor = edit("F-1");
        JCommandButton print = waitFor(() -> find(editor, JCommandButton.class, b -> "Drucken".equals(b.getText())));
        // The print button opens the sheet asynchronously, so the test waits for the file in the
        // print folder.
        SwingUtilities.invokeLater(print::doActionClick);
        File sheet = new File(AppConfig.getPrintDirPath(), "Datenblatt.odt");
        waitFor(sheet::isFile);
        String content = odt(sheet);
        for (String s : new String[] { "F-1", "Meier, Anna", "K-100", "Hauptstr. 5", "B-XY 123", "Volkswagen", "Golf 1.4 TSI", "0603", "BJM",
                "90 kw (122 PS)", "45000", "15.03.2025", "15.03.2027", "Benzin" })
            assertTrue(content.contains(s), s);
        // The template's placeholders are escaped as &lt;…&gt;, so no &lt; left means every one
        // was filled.
        assertFalse(content.contains("&lt;"), "no placeholder left");
        click(editor, "Abbrechen");
        waitFor(() -> !editor.isShowing());
    }

    @Test
    @Order(5)
    void vehicleOnInvoiceIsPrintedWithItsData() throws Exception
    {
        // The invoice's first item is linked to F-1 and saved before the invoice is printed.
        InvoiceItem item = (InvoiceItem) InvoiceItem.findByDocument(301, true, false).get(0);
        item.vehicleId = idOf("F-1");
        item.save();
        app.billing.Document2 doc = app.billing.Document2.findById(301);
        File template = new File(AppConfig.getTemplatesPath("Faktura"), "Standard/Rechnung/Rechnung.odt");
        // The call must return true and leave the invoice file in the print folder for the checks
        // below.
        assertTrue(app.invoice.InvoiceDocuments.documentExists(doc, template, true));
        String content = odt(new File(AppConfig.getPrintDirPath(), "Rechnung R-301.odt"));
        assertTrue(content.contains("F-1 Volkswagen Golf 1.4 TSI (B-XY 123)"), "vehicle row above its items");
        // The vehicle line must come before the item it belongs to.
        assertTrue(content.indexOf("B-XY 123") < content.indexOf("Ölwechsel"));
    }

    @Test
    @Order(6)
    void unknownKeyNumbersAreReportedAndDeleteRemovesVehicle()
    {
        VehicleData data = startNew(0, "9999/x-z");
        JTextField keys = onEdt(() -> text(data, "Schlüssel-Nr. (HSN/TSN)"));
        // Typed through the listeners, the hyphen is dropped and the letters become upper case.
        assertEquals("9999/XZ", onEdt(keys::getText), "only digits, letters, blank and '/', upper case");
        // Cleared and typed again with a blank, which the field keeps.
        onEdt(() -> { keys.setText(""); type(keys, "9999 XYZ"); return null; });
        assertNotNull(onEdt(() -> find(data, JLabel.class, l -> "kein Fahrzeugtyp gefunden".equals(l.getText()))));
        click(data.getRootPane().getContentPane(), "Weiter");
        // Answering NO keeps the pre-form open, which the next wait checks.
        answer("Zu den Schlüsselnummern wurde kein Fahrzeugtyp gefunden.", JOptionPane.NO_OPTION);
        waitFor(() -> data.isShowing());
        click(data.getRootPane().getContentPane(), "Abbrechen");
        waitFor(() -> !data.isShowing());
        // A three-digit HSN without TSN finds only the manufacturer text.
        assertEquals("Volkswagen", Vehicle.findByHsnTsn("603").text, "HSN alone: manufacturer only");
        // Letters in the HSN part give no result.
        assertNull(Vehicle.findByHsnTsn("abc/BJM"));

        int f2 = idOf("F-2");
        onEdt(() -> { frame.tableModel.selectId(f2); return null; });
        click(frame, "Löschen");
        // YES confirms the deletion; the list then shrinks to one row.
        answer("Ausgewählten Eintrag löschen?", JOptionPane.YES_OPTION);
        waitFor(() -> frame.tableModel.getRowCount() == 1);
        assertNull(Vehicle.findById(f2));
    }

    @Test
    @Order(7)
    void nextDueDatesFollowLastDateAndInterval()
    {
        // A vehicle built in memory only; no database is needed for the date arithmetic.
        Vehicle v = new Vehicle();
        v.huDate = new GregorianCalendar(2025, 2, 15);
        v.auDate = new GregorianCalendar(2025, 3, 1);
        v.inspectionDate = new GregorianCalendar(2025, 7, 31);
        assertNull(v.getNextHuDate(), "no interval, no due date");
        v.nextHu = 24;
        v.nextAu = 24;
        v.nextInspection = 6;
        // 15.03.2025 plus 24 months.
        assertEquals("15.03.2027", app.actions.AppActions.formatDate(v.getNextHuDate()));
        assertEquals("01.04.2027", app.actions.AppActions.formatDate(v.getNextAuDate()));
        // 31.08.2025 plus 6 months would be 31 February; GregorianCalendar.add clamps it to the
        // last day, and 2026 is no leap year, so the 28th.
        assertEquals("28.02.2026", app.actions.AppActions.formatDate(v.getNextInspectionDate()), "month end stays in the month");
        // Computing the next date must leave the stored last date unchanged.
        assertEquals(15, v.huDate.get(java.util.Calendar.DAY_OF_MONTH), "last date unchanged");
        // HU and AU due within a month: one line
        assertTrue(v.getDetailText().contains("Nächste HU/AU: 15.03.2027"), v.getDetailText());
        // With a 12-month AU interval the next AU is 01.04.2026, a year away from the HU, so two
        // separate lines appear.
        v.nextAu = 12;
        assertTrue(v.getDetailText().contains("Nächste HU: 15.03.2027\nNächste AU: 01.04.2026"), v.getDetailText());
        v.huDate = null;
        assertNull(v.getNextHuDate(), "no last date, no due date");
    }
}
