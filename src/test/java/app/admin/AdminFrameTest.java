/*
 * Drives the admin frame end to end against a live admin database reached over JDBC. The database
 * is seeded first with offers, one variant, one customer row and four serials, and the application
 * directory is prepared with an IBAN setting and a start.ini that points at that database. Then
 * the frame is opened and worked through the customer list, serials, SEPA and shop tabs in order.
 * Each step changes the UI by events posted to the event dispatch thread and then reads the result
 * back from the database, the printed PDF or the written XML file. The later steps rely on the
 * seeded IDs (customer 7, offer 1, variant 12).
 */
package app.admin;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import Control.AppConfig;
import app.ui.Launcher;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * ScoutAdmin on the MariaDB admin database (admindb.sql, start.ini admindb_*), opened directly: a customer edited,
 * three serials fetched, printed to PDF and marked as assigned, a SEPA file written.
 */
class AdminFrameTest
{
    /**
     * Each call opens a new connection that its caller closes with try-with-resources. JDBC
     * connections auto-commit by default, so seeded rows are visible to the application's own
     * connection.
     */
    private static Connection admin() throws Exception
    {
        return DriverManager.getConnection("jdbc:mysql://localhost/admindb?useSSL=false", "admin", "admin");
    }

    @Test
    void customerSerialsAndSepa() throws Exception
    {
        // Variant rows are deleted before the offers they refer to through ID_ANGEBOT, so every
        // run starts from the same few rows whatever earlier runs left behind.
        try (Connection c = admin(); Statement st = c.createStatement())
        {
            st.execute("DELETE FROM updateclub");
            st.execute("DELETE FROM serials");
            st.execute("DELETE FROM shop_angebote_sub");
            st.execute("DELETE FROM shop_angebote");
            st.execute("INSERT INTO shop_angebote (ID, TITEL) VALUES (1, 'Lizenz'), (2, 'Updateclub')");
            st.execute("INSERT INTO shop_angebote_sub (ID, ID_ANGEBOT, BEZEICHNUNG, PROGRAM, PREIS) VALUES (12, 1, 'Einzelplatz', 'Faktura', 99)");
            st.execute("INSERT INTO updateclub (ID, NAME, VORNAME, FIRMA, ORT, MAIL, PROGRAM, SERIAL, DATUM_ABLAUF, BETRAG)"
                    + " VALUES (7, 'Muster', 'Erika', 'Muster GmbH', 'Berlin', 'erika@example.org', 'Faktura', 'ABCDEFGHIJKLX4F0', '2030-01-01', 59)");
            // Four serials with IDs 58001 to 58004 and serial numbers ending 0001 to 0004. Only
            // three are requested later, so the fourth must stay out of the PDF.
            for (int i = 1; i <= 4; i++)
                st.execute("INSERT INTO serials (ID, PROGRAM, VERSION, SERIAL) VALUES (" + (58000 + i) + ", 'Faktura', 1, 'SERIALNUMBER000" + i + "')");
        }
        // The root returned by prepare is the base for the desktop and start.ini paths below. The
        // extra SETTINGS row supplies the sender IBAN for the SEPA file.
        Path root = prepare("INSERT INTO SETTINGS (ID, USERID, NAME, VAL) VALUES (-2, 0, 'SEPA IBAN', 'DE02120300000000202051')");
        Files.createDirectories(root.resolve("home/Desktop"));
        // The admindb_* keys must be in place before startDemo so that the admin frame connects to
        // the seeded database.
        Files.writeString(root.resolve("app/start.ini"), "admindb_host=localhost\nadmindb_user=admin\nadmindb_pw=admin\n");
        startDemo();
        // Set before the frame is opened, because the shop offers tab is used at the end.
        Control.Main.embedded = false;   // the vendor's own build shows the shop offers
        AdminFrame frame = onEdt(() -> (AdminFrame) Launcher.open(AdminFrame.class, true));

        // customer: double-click opens the edit form, the new city is saved in the admin database
        JTable customers = waitFor(() -> find(frame.getContentPane(), JTable.class, t -> t.isShowing() && t.getRowCount() == 1));
        // The row is selected first so that the synthetic double-click (click count 2) has a
        // target. The event is posted with invokeLater because the edit dialog it opens is modal
        // and would block the test thread.
        onEdt(() -> { customers.setRowSelectionInterval(0, 0); return null; });
        SwingUtilities.invokeLater(() -> customers.dispatchEvent(new MouseEvent(customers, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 2, false)));
        JDialog edit = waitFor(() -> dialog("Updateclub Kundendaten bearbeiten"));
        set(edit, "Ort", "Hamburg");
        SwingUtilities.invokeLater(() -> button(edit.getContentPane(), "OK").doClick());
        waitFor(() -> !edit.isShowing());
        assertEquals("Hamburg", query("SELECT ORT FROM updateclub WHERE ID=7"));

        // serials: Ctrl+click asks for the count, the three are printed and marked as assigned
        SerialsPanel serials = tab(frame, SerialsPanel.class);
        onEdt(() -> { serials.availableTable.setRowSelectionInterval(0, 0); return null; });
        // Column 2 of the first available row must report all four seeded serials before any are
        // taken.
        assertEquals(4, onEdt(() -> serials.availableTable.getValueAt(0, 2)));
        // A single click with Ctrl held (CTRL_DOWN_MASK, click count 1) opens the count prompt
        // instead of only selecting the row.
        SwingUtilities.invokeLater(() -> serials.availableTable.dispatchEvent(new MouseEvent(serials.availableTable,
                MouseEvent.MOUSE_RELEASED, 0, InputEvent.CTRL_DOWN_MASK, 5, 5, 1, false)));
        JOptionPane count = optionPane("Anzahl Serials");
        // setInputValue followed by setValue closes the input pane with "3", the same as typing
        // and pressing OK.
        onEdt(() -> { count.setInputValue("3"); count.setValue(JOptionPane.OK_OPTION); return null; });
        waitFor(() -> serials.selectionModel.getRowCount() == 3);
        SwingUtilities.invokeLater(() -> button(serials, "Lizenzen drucken").doClick());
        JOptionPane mark = optionPane("Serials als 'vergeben' markieren?");
        onEdt(() -> { mark.setValue(JOptionPane.YES_OPTION); return null; });
        // The selection list empties only after printing and marking have finished, so this is the
        // point where the database check becomes meaningful.
        waitFor(() -> serials.selectedSerials.isEmpty());
        assertEquals("3", query("SELECT COUNT(*) FROM serials WHERE VERGABE IS NOT NULL AND VERGEBEN_VON='ScoutAdmin'"));
        // The PDF takes its name from the first serial, grouped in blocks of four:
        // SERIALNUMBER0001 becomes SERI-ALNU-MBER-0001.
        File pdf = new File(AppConfig.getPrintDirPath(), "Lizenz SERI-ALNU-MBER-0001.pdf");
        assertTrue(pdf.isFile());
        String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        for (int i = 1; i <= 3; i++) assertTrue(text.contains("SERI-ALNU-MBER-000" + i), text);
        assertFalse(text.contains("SERI-ALNU-MBER-0004"), text);
        // The error log is read as ISO-8859-1. No "could not be loaded" entry may have been
        // written while printing.
        assertFalse(Files.readString(AppConfig.getErrorLogFile().toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).contains("could not be loaded"));

        // SEPA file of one payment on the desktop
        SepaPanel sepa = tab(frame, SepaPanel.class);
        SepaPaymentPanel payment = onEdt(() -> sepa.payments.get(0));
        // The six text fields get values in component order, so the array must match the field
        // order listed above. A seventh JTextField would make values[i++] throw.
        onEdt(() -> {   // Name, IBAN, BIC, Betrag, Rechn.- o. Bestell-Nr., Verwendungszweck
            String[] values = { "Muster GmbH", "DE89370400440532013000", "COBADEFFXXX", "59.00", "UC-7", "Updateclub 2030" };
            int i = 0;
            for (Component c : payment.getComponents()) if (c instanceof JTextField) ((JTextField) c).setText(values[i++]);
            return null;
        });
        SwingUtilities.invokeLater(() -> button(sepa, "SEPA-Datei erstellen").doClick());
        JOptionPane done = optionPane("SEPA");
        assertTrue(String.valueOf(done.getMessage()).startsWith("SEPA-Datei wurde auf dem Desktop erstellt.")
                && String.valueOf(done.getMessage()).contains("Anzahl Zahlungen: 1"), String.valueOf(done.getMessage()));
        onEdt(() -> { done.setValue(JOptionPane.OK_OPTION); return null; });
        // Files are matched by the "SEPA " prefix in the desktop directory created under the root
        // above. files[0] assumes exactly one such file was written.
        File[] files = AppConfig.getDesktopFile(null).listFiles((d, n) -> n.startsWith("SEPA "));
        String xml = Files.readString(files[0].toPath());
        assertTrue(xml.contains("DE89370400440532013000") && xml.contains("59.00") && xml.contains("UC-7"), xml);

        // shop offers: a variant opened by double-click is changed in its own row
        ShopOffersPanel shop = tab(frame, ShopOffersPanel.class);
        // Both selectId calls must succeed before the variant table holds row 12. The && skips the
        // second call while the first still returns false.
        waitFor(() -> shop.offersBinder.selectId(1) && shop.subOffersBinder.selectId(12));
        // The variant table is the only JTable in the panel that is not offersTable.
        JTable variants = onEdt(() -> find(shop, JTable.class, t -> t != shop.offersTable));
        SwingUtilities.invokeLater(() -> variants.dispatchEvent(new MouseEvent(variants, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 2, false)));
        JDialog variant = waitFor(() -> dialog("Shop-Angebot bearbeiten"));
        set(variant, "Bezeichnung", "Mehrplatz");
        set(variant, "Preis", "149");
        SwingUtilities.invokeLater(() -> button(variant.getContentPane(), "OK").doClick());
        waitFor(() -> !variant.isShowing());
        // COUNT(*) of 1 shows the variant was changed in place, not added: offer 1, new name,
        // price 149.00, one row.
        assertEquals("1 Mehrplatz 149.00 1", query("SELECT CONCAT_WS(' ', ID_ANGEBOT, BEZEICHNUNG, PREIS, COUNT(*)) FROM shop_angebote_sub"));

        // search: Enter in the search field lists the matching offers only
        onEdt(() -> { JTextField search = find(shop, JTextField.class, f -> true); search.setText("lizenz"); search.postActionEvent(); return null; });
        waitFor(() -> shop.offersTable.getRowCount() == 1);
    }

    private static String query(String sql) throws Exception
    {
        // Returns the first column of the first row as text, or null for an empty result. This is
        // why counts are compared as strings such as "3".
        try (Connection c = admin(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * The page is made the selected tab so that its components show before the caller works with
     * them.
     */
    private static <T extends Component> T tab(AdminFrame frame, Class<T> type)
    {
        return onEdt(() -> {
            JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class, t -> true);
            T page = find(tabs, type, p -> true);
            tabs.setSelectedComponent(page);
            return page;
        });
    }

    /**
     * Returns null unless the showing dialog has exactly this title, so it can serve as a waitFor
     * condition.
     */
    private static JDialog dialog(String title)
    {
        JDialog d = showing(JDialog.class);
        return d != null && title.equals(d.getTitle()) ? d : null;
    }

    /** The text field beside the label <code>text</code> */
    private static void set(Container root, String text, String value)
    {
        // Finds the label with exactly this text, then sets the component that follows it among
        // its parent's children. It relies on each label being directly followed by its text
        // field; any other component there fails the cast.
        onEdt(() -> {
            JLabel label = find(root, JLabel.class, l -> text.equals(l.getText()));
            Component[] row = label.getParent().getComponents();
            for (int i = 0; i < row.length - 1; i++)
                if (row[i] == label) ((JTextField) row[i + 1]).setText(value);
            return null;
        });
    }
}
