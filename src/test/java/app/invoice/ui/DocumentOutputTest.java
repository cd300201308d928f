/*
 * End-to-end tests drive the running invoice module through its Swing UI: they select rows, click
 * command buttons and answer dialogs, then inspect the generated ODT and PDF files, database
 * columns and mail caught by an in-process GreenMail SMTP server. Setup seeds one contact, two
 * articles and two invoices, sets the copy folder and the GiroCode bank settings, and starts the
 * demo app and the SMTP server. The tests run in @Order sequence and depend on each other's
 * leftovers: files in the print folder, the mail account created in test 5, and invoice 203
 * inserted in test 6.
 */
package app.invoice.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.pushingpixels.flamingo.api.common.JCommandButton;

import com.google.zxing.BinaryBitmap;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import Control.AppConfig;
import Control.Main;
import Control.database.QueryResult;
import Control.database.Settings;

/** Druck, Sammeldruck, PDF-Export, Listendruck und E-Mail-Versand von Belegen aus dem Rechnungswesen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DocumentOutputTest
{
    /**
     * Fetched once after startDemo and shared by every test, so the list table and detail panel
     * keep their state between tests.
     */
    static InvoiceModule module;
    /**
     * Target of the DruckKopieRechnungswesen setting; test 1 expects a copy of the printed ODT to
     * appear here.
     */
    static Path copyDir;
    /**
     * Bound to a dynamic port, so test 5 must read getSmtp().getPort() after start() to fill in
     * the account form.
     */
    static GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    /**
     * Values are pasted into the SQL unquoted, so net and gross must be numeric literals such as
     * "172.50", and ENDBETRAG simply repeats gross. Tests 6 and 7 rewrite the result by exact
     * substring, which ties them to this text.
     */
    static String invoice(int id, String nr, int paymentType, String net, String gross)
    {
        return "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, ID_PERSON, DATUM, ZAHLUNGSZIEL, ID_ZAHLUNGSART, SUMME_NETTO,"
                + " SUMME_BRUTTO, ENDBETRAG) VALUES (" + id + ", 1, '" + nr + "', 1, 1, CURRENT_DATE, CURRENT_DATE + 14, " + paymentType
                + ", " + net + ", " + gross + ", " + gross + ")";
    }

    /**
     * Unit prices are left to SQL division. For example, net "100" with qty "2" stores
     * NETTO_EINZEL 100 / 2 = 50. SORTIERUNG reuses the row id, so items sort in insert order.
     */
    static String item(int id, int doc, int article, String qty, String rate, String net, String gross)
    {
        return "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, ID_ARTIKEL, MENGE, MWST_SATZ, NETTO_EINZEL, BRUTTO_EINZEL,"
                + " NETTO_GESAMT, BRUTTO_GESAMT, SORTIERUNG) VALUES (" + id + ", " + doc + ", " + article + ", " + qty + ", " + rate
                + ", " + net + " / " + qty + ", " + gross + " / " + qty + ", " + net + ", " + gross + ", " + id + ")";
    }

    @BeforeAll
    static void start() throws Exception
    {
        // Invoice 201: net 100 + 50 = 150, gross 119 + 53.50 = 172.50, and VAT 19.00 + 3.50 =
        // 22.50, which are the strings test 1 looks for. Invoice 202: net 200, gross 238. The
        // single KONTAKT_KONTAKT row supplies the recipient address test 5 expects.
        Path root = prepare("INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (1, 2, 'K-100')",
                "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, NAME, VORNAME) VALUES (1, 1, 'Meier', 'Anna')",
                "INSERT INTO KONTAKT_ADRESSE (ID, ID_KONTAKT, STRASSE, PLZ, ORT) VALUES (1, 1, 'Hauptstr. 5', '12345', 'Musterstadt')",
                "INSERT INTO KONTAKT_KONTAKT (ID, ID_KONTAKT, ID_PERSON, TYP, WERT) VALUES (1, 1, 1, 4, 'anna@example.org')",
                "INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG, ARTIKELNR) VALUES (1, 'Schraube', 'S-1')",
                "INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG, ARTIKELNR) VALUES (2, 'Fachbuch', 'B-2')",
                invoice(201, "R-201", 1, "150", "172.50"), item(1, 201, 1, "2", "19", "100", "119"), item(2, 201, 2, "1", "7", "50", "53.50"),
                invoice(202, "R-202", 1, "200", "238"), item(3, 202, 1, "4", "19", "200", "238"));
        copyDir = Files.createDirectories(root.resolve("kopien"));
        startDemo();
        // waitFor is used both as a condition poll and, as here, to return the first non-null
        // result of a supplier.
        module = waitFor(InvoiceModule::getInstance);
        Settings.saveValue("DruckKopieRechnungswesen", copyDir.toString());
        Settings.saveValue("GiroCodeName", "Muster GmbH");
        Settings.saveValue("GiroCodeBIC", "COBADEFFXXX");
        // The spaces are expected to be stripped in the GiroCode payload (DE89370400440532013000).
        Settings.saveValue("GiroCodeIBAN", "DE89 3704 0044 0532 0130 00");
        Settings.saveValue("GiroCodeWaehrung", "EUR");
        // Started last; mail only flows from test 5 onward.
        smtp.start();
    }

    @AfterAll
    static void stop()
    {
        smtp.stop();
    }

    /**
     * Only page 1 is extracted. The reader is closed in finally, even when extraction throws.
     */
    static String pdfText(File pdf) throws Exception
    {
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf.getPath());
        try { return new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(1); }
        finally { reader.close(); }
    }

    /**
     * Used where the UI shows this notice (tests 1, 4 and 5). Test 7 sets NO_PRINT_INFO_DIALOG and
     * prints without it.
     */
    static void confirmNotice()
    {
        JDialog notice = waitFor(() -> dialog("Hinweis zum Drucken"));
        onEdt(() -> { button(notice.getContentPane(), "Weiter").doClick(); return null; });
    }

    /**
     * Returns the first showing JDialog with exactly this title, or null, so waitFor can keep
     * polling. Comparing with title.equals also copes with dialogs whose title is null.
     */
    static JDialog dialog(String title)
    {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
        return null;
    }

    /** Wartet auf eine Meldung (JOptionPane) mit dem Text und wählt die Option (Index oder Wert) */
    static String answer(String message, Object option)
    {
        JOptionPane pane = optionPane(message);
        // If the pane has custom options, an Integer is treated as an index into them. Otherwise
        // the value is set as is, for example JOptionPane.YES_OPTION. The message is returned so
        // callers can assert on report texts.
        onEdt(() -> { pane.setValue(option instanceof Integer && pane.getOptions() != null ? pane.getOptions()[(Integer) option] : option); return null; });
        return String.valueOf(pane.getMessage());
    }

    /** Wählt die Belege in der Liste aus */
    static void select(int... ids)
    {
        onEdt(() -> {
            // The predicate skips tables inside InvoiceInfoPanel, so this picks the invoice list
            // itself.
            JTable t = find(module.getContentPane(), org.jdesktop.swingx.JXTable.class,
                    x -> SwingUtilities.getAncestorOfClass(InvoiceInfoPanel.class, x) == null);
            // Cleared first so the previous test's selection is not added to.
            t.clearSelection();
            for (int id : ids)
            {
                // The id's position in the model's id list is used directly as the table row.
                int row = module.invoiceTableModel.getAllIds().indexOf(id);
                t.addRowSelectionInterval(row, row);
            }
            return null;
        });
        // The selection reaches the detail panel later: a single id must become
        // detailPanel.invoice, while several ids must fill selectedInvoices with the same count.
        waitFor(() -> ids.length == 1 ? module.detailPanel.invoice != null && module.detailPanel.invoice.id == ids[0]
                : module.detailPanel.selectedInvoices != null && module.detailPanel.selectedInvoices.size() == ids.length);
    }

    static void command(java.awt.Container root, String text)
    {
        JCommandButton b = waitFor(() -> find(root, JCommandButton.class, x -> text.equals(x.getText()) && x.isShowing()));
        // invokeLater returns at once, so the test thread is free to handle the dialogs the
        // command opens.
        SwingUtilities.invokeLater(b::doActionClick);
    }

    static Object value(String sql)
    {
        QueryResult db = Main.getDatabase();
        db.runStatement(sql);
        // First column of the first row, or null when no row comes back. Tests treat a null
        // GEDRUCKT or MAILVERSAND as not printed or not sent.
        return db.next2() ? db.getObject(1) : null;
    }

    static String text(File odt) throws Exception
    {
        try (ZipFile zip = new ZipFile(odt))
        {
            // content.xml holds the text XML-escaped, so a literal "<" left in the document shows
            // up as "&lt;".
            return new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), "UTF-8");
        }
    }

    static List<String> codes(File odt) throws Exception
    {
        List<String> codes = new ArrayList<>();
        try (ZipFile zip = new ZipFile(odt))
        {
            // Every non-directory entry under Pictures/ is decoded with ZXing in zip entry order.
            // An image without a readable code makes decode throw and fails the test.
            for (ZipEntry e : java.util.Collections.list(zip.entries()))
            {
                if (!e.getName().startsWith("Pictures/") || e.isDirectory()) continue;
                BufferedImage img = ImageIO.read(zip.getInputStream(e));
                codes.add(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img)))).getText());
            }
        }
        return codes;
    }

    @Test
    @Order(1)
    void printOneInvoiceFillsTemplateWithCopyAndMarksPrinted() throws Exception
    {
        select(201);
        command(module.detailPanel, "Drucken");
        confirmNotice();

        File odt = new File(AppConfig.getPrintDirPath(), "Rechnung R-201.odt");
        waitFor(odt::isFile);
        String content = text(odt);
        for (String s : new String[] { "Meier", "Hauptstr. 5", "12345 Musterstadt", "K-100", "Rechnung R-201", "S-1", "Schraube",
                "B-2", "Fachbuch", "150.00", "172.50", "19 %", "7 %", "19.00", "3.50", "22.50" })
            assertTrue(content.contains(s), s);
        // An unreplaced template placeholder would leave an escaped "<" in the text.
        assertFalse(content.contains("&lt;"), "no placeholder left");
        List<String> codes = codes(odt);
        assertEquals("R-201", codes.get(0));
        // EPC QR layout: service tag BCD, version 002, charset 1, SCT, then BIC, name, IBAN
        // without spaces and the amount 172.50 prefixed with EUR.
        assertTrue(codes.get(1).startsWith("BCD\n002\n1\nSCT\nCOBADEFFXXX\nMuster GmbH\nDE89370400440532013000\nEUR172.50"), codes.get(1));
        assertTrue(copyDir.resolve("Rechnung R-201.odt").toFile().isFile(), "copy in DruckKopieRechnungswesen");
        assertNotNull(value("SELECT GEDRUCKT FROM R_DOKUMENTE WHERE ID = 201"));
    }

    @Test
    @Order(2)
    void bulkPrintCreatesDocumentsAndPrintsThemOnTheChosenPrinter() throws Exception
    {
        // A dynamic proxy stands in for a PrintService: getName gives "Testdrucker", equals
        // compares identity, hashCode is 1, and every other call returns null. Registering it
        // makes it appear in the printer chooser.
        javax.print.PrintService printer = (javax.print.PrintService) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { javax.print.PrintService.class }, (p, m, a) -> m.getName().equals("getName") ? "Testdrucker"
                        : m.getName().equals("equals") ? (Object) (p == a[0]) : m.getName().equals("hashCode") ? (Object) 1 : null);
        javax.print.PrintServiceLookup.registerService(printer);
        select(201, 202);
        command(module.detailPanel, "Drucken");
        answer("2 Dokumente zum Drucken ausgewählt", 0);
        JDialog choose = waitFor(() -> dialog("Drucker wählen"));
        onEdt(() -> {
            javax.swing.JList<?> list = find(choose, javax.swing.JList.class, l -> true);
            for (int i = 0; i < list.getModel().getSize(); i++)
                if ("Testdrucker".equals(String.valueOf(list.getModel().getElementAt(i)))) list.setSelectedIndex(i);
            button(choose.getContentPane(), "OK").doClick();
            return null;
        });
        // R-201 was already printed in test 1, so its second file gets the " (2)" suffix, while
        // R-202 keeps the plain name.
        waitFor(() -> new File(AppConfig.getPrintDirPath(), "Rechnung R-202.odt").isFile()
                && new File(AppConfig.getPrintDirPath(), "Rechnung R-201 (2).odt").isFile());
        // Waits until the progress dialog closes before asserting that the printer choice was
        // stored as the default.
        waitFor(() -> dialog("Bitte warten") == null);
        assertEquals("Testdrucker", app.invoice.InvoiceSettings.getDefaultPrinter());
        assertNotNull(value("SELECT GEDRUCKT FROM R_DOKUMENTE WHERE ID = 202"));
        assertTrue(text(new File(AppConfig.getPrintDirPath(), "Rechnung R-202.odt")).contains("238.00"));
    }

    @Test
    @Order(3)
    void pdfExportWritesOnePdfPerInvoiceIntoThePdfFolder() throws Exception
    {
        select(201, 202);
        command(module.detailPanel, "PDF");
        // YES_OPTION is an Integer, so answer uses it as an index if the confirm dialog has custom
        // options.
        answer("2 Dokument(e) als PDF exportieren?", JOptionPane.YES_OPTION);
        answer("PDF-Export abgeschlossen", 1);
        String r201 = pdfText(new File(AppConfig.getPdfDirPath(), "Rechnung R-201.pdf"));
        String r202 = pdfText(new File(AppConfig.getPdfDirPath(), "Rechnung R-202.pdf"));
        assertTrue(r201.contains("Rechnung R-201") && r201.contains("Gesamtbetrag: 172.50"), r201);
        assertTrue(r202.contains("Rechnung R-202") && r202.contains("Gesamtbetrag: 238.00"), r202);
    }

    @Test
    @Order(4)
    void listPrintSumsTheListedDocuments() throws Exception
    {
        // Matched by extra text, not by text.
        JCommandButton list = onEdt(() -> find(module.getContentPane(), JCommandButton.class, b -> "Liste".equals(b.getExtraText())));
        SwingUtilities.invokeLater(list::doActionClick);
        confirmNotice();
        File odt = new File(AppConfig.getPrintDirPath(), "Belegliste.odt");
        waitFor(odt::isFile);
        String content = text(odt);
        // Totals over both invoices: 172.50 + 238 = 410.50, VAT 22.50 + 38.00 = 60.50. Nothing is
        // paid, so Offen equals Gesamt.
        for (String s : new String[] { "R-201", "R-202", "Anna Meier", "K-100", "Anzahl: 2", "Gesamt: 410.50", "Offen: 410.50", "MwSt.: 60.50" })
            assertTrue(content.contains(s), s);
    }

    @Test
    @Order(5)
    void mailAccountIsCreatedAndInvoiceMailedWithPdf() throws Exception
    {
        select(201);
        command(module.detailPanel, "E-Mail");
        confirmNotice();
        JDialog mail = waitFor(() -> dialog("E-Mail versenden"));
        javax.swing.JMenu menu = onEdt(() -> find(mail.getContentPane(), javax.swing.JMenu.class, m -> "Mailkonto".equals(m.getText())));
        // The first item of the Mailkonto menu opens the new-account dialog. invokeLater keeps the
        // test thread free while that dialog is modal.
        SwingUtilities.invokeLater(() -> ((javax.swing.JMenuItem) menu.getMenuComponent(0)).doClick());
        JDialog account = waitFor(() -> dialog("Neues Mailkonto anlegen"));
        onEdt(() -> {
            // Values are matched to text fields by collect's depth-first order, so a change in the
            // form's layout shifts which value lands where. The last two point at the GreenMail
            // server.
            String[] values = { "Büro", "Muster GmbH", "buero@muster.example", "", "110", "", "", "localhost",
                    String.valueOf(smtp.getSmtp().getPort()) };
            List<javax.swing.JTextField> fields = new ArrayList<>();
            collect(account.getContentPane(), fields);
            for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
            button(account.getContentPane(), "OK").doClick();
            return null;
        });
        waitFor(() -> !account.isShowing());
        assertEquals("Büro: Muster GmbH <buero@muster.example>",
                onEdt(() -> String.valueOf(find(mail.getContentPane(), javax.swing.JComboBox.class, c -> true).getSelectedItem())));
        onEdt(() -> { button(mail.getContentPane(), "Senden").doClick(); return null; });

        // Waits up to 10 seconds for the first message.
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        jakarta.mail.internet.MimeMessage message = smtp.getReceivedMessages()[0];
        assertEquals("Rechnung R-201", message.getSubject());
        assertEquals("anna@example.org", message.getAllRecipients()[0].toString());
        jakarta.mail.Multipart parts = (jakarta.mail.Multipart) message.getContent();
        // The PDF attachment name may carry a counter suffix such as " (2)", like the numbered
        // files seen in test 2.
        assertTrue(parts.getBodyPart(1).getFileName().matches("Rechnung R-201( \\(\\d+\\))?\\.pdf"), parts.getBodyPart(1).getFileName());
        File pdf = Files.createTempFile("mail", ".pdf").toFile();
        Files.write(pdf.toPath(), parts.getBodyPart(1).getInputStream().readAllBytes());
        assertTrue(pdfText(pdf).contains("Gesamtbetrag: 172.50"));
        // MAILVERSAND is filled in after the send, so it is polled rather than read once.
        waitFor(() -> value("SELECT MAILVERSAND FROM R_DOKUMENTE WHERE ID = 201") != null);
    }

    @Test
    @Order(6)
    void bulkMailSendsEachInvoiceToItsContactAndReportsThoseWithoutAddress() throws Exception
    {
        Main.getDatabase().runStatement("INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (2, 2, 'K-200')");
        // Swaps ID_KONTAKT 1 and ID_PERSON 1 for 2 and 0. Contact 2 has no KONTAKT_KONTAKT row, so
        // R-203 has no address to mail to.
        Main.getDatabase().runStatement(invoice(203, "R-203", 1, "10", "11.90").replace(", 1, 1, CURRENT_DATE", ", 2, 0, CURRENT_DATE"));
        // Reloads the list so the row inserted directly into the database reaches the table model.
        onEdt(() -> { button(module.getContentPane(), "Aktualisieren").doClick(); return null; });
        waitFor(() -> module.invoiceTableModel.getAllIds().contains(203));
        select(201, 202, 203);
        command(module.detailPanel, "E-Mail");
        answer("3 Dokumente per E-Mail versenden?", JOptionPane.YES_OPTION);
        JDialog choose = waitFor(() -> dialog("Absender-E-Mail-Konto wählen"));
        onEdt(() -> {
            find(choose, javax.swing.JList.class, l -> true).setSelectedIndex(0);
            button(choose.getContentPane(), "OK").doClick();
            return null;
        });
        String report = answer("Dokument(e) versendet", 0);
        assertTrue(report.startsWith("2 Dokument(e) versendet") && report.contains("R-203") && report.contains("keine E-Mail-Adresse"), report);
        // Three in total: one from test 5 and two sent now. Index 2 being R-202 means R-202 was
        // sent after R-201.
        assertTrue(smtp.waitForIncomingEmail(10000, 3));
        assertEquals("Rechnung R-202", smtp.getReceivedMessages()[2].getSubject());
        assertNotNull(value("SELECT MAILVERSAND FROM R_DOKUMENTE WHERE ID = 202"));
        assertNull(value("SELECT MAILVERSAND FROM R_DOKUMENTE WHERE ID = 203"));
    }

    /** Druckt den Beleg (ohne Hinweis) und liefert die Codes der Bilder im Dokument */
    static List<String> printedCodes(int id) throws Exception
    {
        // Prints through InvoiceDocuments.documentExists with the standard template, bypassing the
        // UI. Repeated prints add numbered files, so the newest match by lastModified is decoded.
        app.billing.Document2 doc = app.billing.Document2.findById(id);
        File template = new File(AppConfig.getTemplatesPath("Faktura"), "Standard/Rechnung/Rechnung.odt");
        assertTrue(app.invoice.InvoiceDocuments.documentExists(doc, template, true));
        File[] files = new File(AppConfig.getPrintDirPath()).listFiles((d, n) -> n.startsWith("Rechnung " + doc.number));
        java.util.Arrays.sort(files, java.util.Comparator.comparing(File::lastModified));
        return codes(files[files.length - 1]);
    }

    @Test
    @Order(7)
    void giroCodeOnlyForOpenTransfersWithValidBankData() throws Exception
    {
        Settings.put("NO_PRINT_INFO_DIALOG", true);
        // Same invoice shape, but ID_ZAHLUNGSART 2 instead of 1. The next two inserts give R-204
        // and R-203 one item each.
        Main.getDatabase().runStatement(invoice(204, "R-204", 1, "10", "11.90").replace("CURRENT_DATE + 14, 1, ", "CURRENT_DATE + 14, 2, "));
        Main.getDatabase().runStatement(item(4, 204, 1, "1", "19", "10", "11.90"));
        Main.getDatabase().runStatement(item(5, 203, 1, "1", "19", "10", "11.90"));

        // Überweisung, offen: Belegnummer und GiroCode mit Betrag und Verwendungszweck
        assertEquals(List.of("R-203", "BCD\n002\n1\nSCT\nCOBADEFFXXX\nMuster GmbH\nDE89370400440532013000\nEUR11.90\n\n\nRechnung R-203"),
                printedCodes(203));
        // andere Zahlungsart: kein GiroCode
        assertEquals(List.of("R-204"), printedCodes(204));
        // bezahlt: kein GiroCode
        Main.getDatabase().runStatement("UPDATE R_DOKUMENTE SET BETRAG_GEZAHLT = 11.90, DATUM_GEZAHLT = CURRENT_DATE WHERE ID = 203");
        // With BETRAG_GEZAHLT covering the 11.90 total, only the invoice-number code remains.
        assertEquals(List.of("R-203"), printedCodes(203));
        // ungültige IBAN: kein GiroCode
        Main.getDatabase().runStatement("UPDATE R_DOKUMENTE SET BETRAG_GEZAHLT = 0, DATUM_GEZAHLT = NULL WHERE ID = 203");
        // Check digits 00 cannot pass the IBAN mod-97 check, so no GiroCode is expected. Invoice
        // 203 is reset to unpaid first so that the IBAN is the only cause.
        Settings.put("GiroCodeIBAN", "DE00 3704 0044 0532 0130 00");
        assertEquals(List.of("R-203"), printedCodes(203));
    }

    static void collect(java.awt.Container c, List<javax.swing.JTextField> out)
    {
        // Walks children in getComponents order and recurses into containers other than text
        // fields. Subclasses such as JPasswordField are collected too.
        for (java.awt.Component k : c.getComponents())
        {
            if (k instanceof javax.swing.JTextField) out.add((javax.swing.JTextField) k);
            else if (k instanceof java.awt.Container) collect((java.awt.Container) k, out);
        }
    }
}
