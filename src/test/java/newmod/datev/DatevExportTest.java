/*
 * Checks the DATEV export end to end through both the Swing and the JavaFX user interface, plus
 * the amount formats and the invoice mapper on their own. One setup fills the database with
 * company settings, one contact, two articles and four documents, starts the demo and keeps the
 * invoice module. The tests click through dialogs, which are found by window title and button text
 * and handled on the JavaFX thread through fx and fxWait. Each export result is then read back
 * from its timestamped folder by unzipping it and parsing the XML and the first page of the PDF.
 */
package newmod.datev;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import Control.AppConfig;
import app.billing.Document2;
import app.invoice.ui.InvoiceModule;
import datev.create.DatevFormats;
import datev.create.DatevInvoice;
import datev.create.EsDatevResult;
import newmod.kasse.cashdesk.CashRegister;
import newmod.kasse.cashdesk.CashTransaction;
import newmod.kasse.cashdesk.SalesPosition;
import system.status.Status;

/** DATEV-Export der Rechnungen (Detailbereich des Rechnungswesens) und des Kassenbuchs (Kassen-Journal). */
class DatevExportTest
{
    /**
     * Set once in start and shared by the tests that use the invoice list.
     */
    static InvoiceModule module;

    /**
     * The date is spliced in unquoted as an SQL expression such as CURRENT_DATE - 3, so it is
     * relative to the day the test runs. The final amount equals the gross sum, and the document
     * points at contact 1 and person 1.
     */
    static String doc(int id, int type, String nr, String date, String net, String gross)
    {
        return "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, ID_PERSON, DATUM, SUMME_NETTO, SUMME_BRUTTO, ENDBETRAG, NETTORECHNUNG)"
                + " VALUES (" + id + ", " + type + ", '" + nr + "', 1, 1, " + date + ", " + net + ", " + gross + ", " + gross + ", 1)";
    }

    static String item(int id, int doc, int article, String qty, String rate, String net, String gross)
    {
        // The database computes unit prices from the totals; for example qty 2 and net 100 become
        // 100 / 2 = 50. The sort order follows the position id, so XML lines come out in insertion
        // order.
        return "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, ID_ARTIKEL, MENGE, MWST_SATZ, NETTO_EINZEL, BRUTTO_EINZEL,"
                + " NETTO_GESAMT, BRUTTO_GESAMT, SORTIERUNG) VALUES (" + id + ", " + doc + ", " + article + ", " + qty + ", " + rate
                + ", " + net + " / " + qty + ", " + gross + " / " + qty + ", " + net + ", " + gross + ", " + id + ")";
    }

    static String company(int id, String field, String value)
    {
        // Company data are stored as settings of user 0 under the name prefix Firma_, with
        // negative ids.
        return "INSERT INTO SETTINGS (ID, USERID, NAME, VAL) VALUES (" + id + ", 0, 'Firma_" + field + "', '" + value + "')";
    }

    @BeforeAll
    static void start() throws Exception
    {
        // R-301 has two lines: 100 net at 19 % is 119 and 50 at 7 % is 53.50, which makes 150 net
        // and 172.50 gross. G-302 has type 6, A-303 has type 4, and R-304 is rewritten to contact
        // 2 and person 0, for which no contact row exists.
        prepare(company(-11, "name", "Muster GmbH"), company(-12, "strasse", "Marktplatz 1"), company(-13, "plz", "54321"),
                company(-14, "ort", "Beispielstadt"), company(-15, "land", "Deutschland"), company(-16, "vat_id", "DE123456789"),
                "INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (1, 2, 'K-100')",
                "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, NAME, VORNAME) VALUES (1, 1, 'Meier', 'Anna')",
                "INSERT INTO KONTAKT_ADRESSE (ID, ID_KONTAKT, STRASSE, PLZ, ORT) VALUES (1, 1, 'Hauptstr. 5', '12345', 'Musterstadt')",
                "INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG, ARTIKELNR) VALUES (1, 'Schraube', 'S-1')",
                "INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG, ARTIKELNR) VALUES (2, 'Fachbuch', 'B-2')",
                doc(301, 1, "R-301", "CURRENT_DATE - 3", "150", "172.50"),
                item(1, 301, 1, "2", "19", "100", "119"), item(2, 301, 2, "1", "7", "50", "53.50"),
                doc(302, 6, "G-302", "CURRENT_DATE - 2", "20", "23.80"), item(3, 302, 1, "1", "19", "20", "23.80"),
                doc(303, 4, "A-303", "CURRENT_DATE", "10", "11.90"), item(4, 303, 1, "1", "19", "10", "11.90"),
                doc(304, 1, "R-304", "CURRENT_DATE", "10", "11.90").replace(", 1, 1, CURRENT_DATE", ", 2, 0, CURRENT_DATE"));
        startDemo();
        // The module is polled through waitFor until the started demo provides it.
        module = waitFor(InvoiceModule::getInstance);
    }

    // ---------- JavaFX ----------

    static <T> T fx(Supplier<T> task)
    {
        // Hands the result, or any throwable of the task, from the JavaFX thread back to the
        // caller through the future.
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try { f.complete(task.get()); }
            catch (Throwable t) { f.completeExceptionally(t); }
        });
        // Waits at most 30 seconds; a timeout or a task failure surfaces as IllegalStateException.
        try { return f.get(30, TimeUnit.SECONDS); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    static <T> T fxWait(Supplier<T> probe)
    {
        // Probes every 100 ms for about 60 seconds until one probe returns non-null. Each probe
        // may itself wait up to 30 seconds in fx, so the total can run longer.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; )
        {
            T value = fx(probe);
            if (value != null) return value;
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        throw new AssertionError("timed out");
    }

    static Stage stage(Predicate<Stage> match)
    {
        return fxWait(() -> {
            // Window.getWindows is read on the JavaFX thread because the probe runs through fx.
            for (javafx.stage.Window w : javafx.stage.Window.getWindows())
                if (w instanceof Stage && w.isShowing() && match.test((Stage) w)) return (Stage) w;
            return null;
        });
    }

    /** Schaltfläche, die den Text (auch in ihrer Grafik) zeigt */
    static Button fxButton(Node node, String text)
    {
        // Depth-first search: the node itself is checked first, then each child in order, and the
        // first match wins.
        if (node instanceof Button && hasText(node, text)) return (Button) node;
        if (node instanceof Parent)
            for (Node c : ((Parent) node).getChildrenUnmodifiable())
            {
                Button b = fxButton(c, text);
                if (b != null) return b;
            }
        return null;
    }

    static boolean hasText(Node node, String text)
    {
        // Compares exact text, on the label itself or anywhere in its graphic; a null graphic
        // fails the instanceof test and so counts as no match.
        if (node instanceof Labeled && (text.equals(((Labeled) node).getText()) || hasText(((Labeled) node).getGraphic(), text))) return true;
        if (node instanceof Parent)
            for (Node c : ((Parent) node).getChildrenUnmodifiable())
                if (hasText(c, text)) return true;
        return false;
    }

    /** Wartet auf ein Fenster mit dem Titel und der Schaltfläche und klickt sie */
    static void click(String title, String text)
    {
        // Only a showing stage whose title equals the given title exactly is searched.
        Button b = fxWait(() -> {
            for (javafx.stage.Window w : javafx.stage.Window.getWindows())
                if (w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle()))
                {
                    Button found = fxButton(w.getScene().getRoot(), text);
                    if (found != null) return found;
                }
            return null;
        });
        // The fire is queued without waiting, so this returns before the button's handler runs;
        // later steps wait for their own windows.
        Platform.runLater(b::fire);
    }

    // ---------- Archive ----------

    static Map<String, byte[]> unzip(Path zip) throws Exception
    {
        // The TreeMap sorts names, and uppercase sorts before lowercase, which fixes the order
        // R-301.pdf, R-301.xml, document.xml that the tests compare.
        Map<String, byte[]> entries = new TreeMap<>();
        try (ZipFile z = new ZipFile(zip.toFile()))
        {
            for (ZipEntry e : java.util.Collections.list(z.entries()))
                if (!e.isDirectory()) entries.put(e.getName(), z.getInputStream(e).readAllBytes());
        }
        return entries;
    }

    static Document xml(byte[] data) throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Needed for the wildcard namespace lookups below and for getLocalName, which is null on
        // nodes from a parser without namespaces.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
    }

    /** Attribut <code>name</code> aller Elemente <code>tag</code> */
    static List<String> attr(Document d, String tag, String name)
    {
        List<String> values = new ArrayList<>();
        NodeList list = d.getElementsByTagNameNS("*", tag);
        // Values come in document order, and a missing attribute yields an empty string, as the
        // expected lists with "" rely on.
        for (int i = 0; i < list.getLength(); i++) values.add(((Element) list.item(i)).getAttribute(name));
        return values;
    }

    static String text(Document d, String tag)
    {
        // Returns the text of the first matching element only.
        return d.getElementsByTagNameNS("*", tag).item(0).getTextContent();
    }

    static String pdfText(byte[] pdf) throws Exception
    {
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf);
        // Extracts the text of page 1 only; the reader is closed even if extraction throws.
        try { return new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(1); }
        finally { reader.close(); }
    }

    /** Der einzige Zeitstempel-Ordner unter DATEV-Export/<code>part</code> */
    static Path exportDir(String part) throws Exception
    {
        Path dir = Path.of(AppConfig.getDatevExportPath(), part);
        waitFor(() -> Files.isDirectory(dir));
        // Files.list has no defined order, so this relies on the folder holding exactly one entry.
        try (var s = Files.list(dir)) { return s.findFirst().orElseThrow(); }
    }

    @Test
    void invoicesAndCreditNoteExportedOfferSkipped() throws Exception
    {
        // Waits until the main invoice table, not the one inside InvoiceInfoPanel, shows at least
        // three rows. It then adds to the selection every row where any cell shows one of the
        // three numbers; returning true ends the wait.
        waitFor(() -> {
            JTable t = find(module.getContentPane(), org.jdesktop.swingx.JXTable.class,
                    x -> SwingUtilities.getAncestorOfClass(app.invoice.ui.InvoiceInfoPanel.class, x) == null);
            if (t.getRowCount() < 3) return null;
            for (int row = 0; row < t.getRowCount(); row++)
                for (int c = 0; c < t.getColumnCount(); c++)
                    if (List.of("R-301", "G-302", "A-303").contains(String.valueOf(t.getValueAt(row, c)))) t.addRowSelectionInterval(row, row);
            return true;
        });
        JCommandButton datev = waitFor(() -> find(module.getContentPane(), JCommandButton.class, b -> "DATEV".equals(b.getText()) && b.isShowing()));

        // Test-Lauf: nur geprüft, nichts geschrieben
        SwingUtilities.invokeLater(datev::doActionClick);
        click("Hinweis", "OK"); // Demo-Version
        click("DATEV-Export", "Test-Lauf");
        EsDatevResult result = (EsDatevResult) stage(s -> s instanceof EsDatevResult);
        List<String> results = fx(() -> ((javafx.scene.control.TableView<datev.create.DatevLog>) ((javafx.scene.layout.BorderPane)
                result.getScene().getRoot()).getCenter()).getItems().stream().map(l -> l.number + " " + l.getResultText()).toList());
        // Both selected documents of types 1 and 6 are reported as valid; A-303 with type 4 is
        // absent.
        assertEquals(List.of("R-301 gültig", "G-302 gültig"), results);
        fx(() -> { result.close(); return null; });
        // The test run must not create the invoice export folder.
        assertFalse(Files.exists(Path.of(AppConfig.getDatevExportPath(), "Rechnungen")));

        SwingUtilities.invokeLater(datev::doActionClick);
        click("Hinweis", "OK");
        click("DATEV-Export", "Export");
        EsDatevResult done = (EsDatevResult) stage(s -> s instanceof EsDatevResult);
        fx(() -> { done.close(); return null; });
        Path dir = exportDir("Rechnungen");
        // One zip per exported document, named after its number.
        try (var s = Files.list(dir)) { assertEquals(List.of("G-302.zip", "R-301.zip"), s.map(p -> p.getFileName().toString()).sorted().toList()); }

        Map<String, byte[]> zip = unzip(dir.resolve("R-301.zip"));
        assertEquals(List.of("R-301.pdf", "R-301.xml", "document.xml"), new ArrayList<>(zip.keySet()));
        Document invoice = xml(zip.get("R-301.xml"));
        assertEquals("invoice", invoice.getDocumentElement().getLocalName());
        // Matches the CURRENT_DATE - 3 used for R-301 in the setup.
        assertEquals(List.of(java.time.LocalDate.now().minusDays(3).toString()), attr(invoice, "invoice_info", "invoice_date"));
        assertEquals(List.of("Rechnung"), attr(invoice, "invoice_info", "invoice_type"));
        // Only the first address is checked, and it carries the customer's postcode, not the
        // company's.
        assertEquals(List.of("12345"), attr(invoice, "address", "zip").subList(0, 1));
        assertEquals(List.of("100.00", "50.00"), attr(invoice, "price_line_amount", "net_price_line_amount"));
        // The tax attribute on each line holds the rate, in item order, while tax_line holds
        // amounts: 100 × 19 % = 19.00 and 50 × 7 % = 3.50, sorted as strings.
        assertEquals(List.of("19.00", "7.00"), attr(invoice, "price_line_amount", "tax"));
        assertEquals(List.of("150.00"), attr(invoice, "total_amount", "net_total_amount"));
        assertEquals(List.of("172.50"), attr(invoice, "total_amount", "total_gross_amount_excluding_third-party_collection"));
        assertEquals(List.of("19.00", "3.50"), attr(invoice, "tax_line", "tax_amount").stream().sorted().toList());
        Document archive = xml(zip.get("document.xml"));
        // Two extension entries: the first names the XML as its data file, and the second has no
        // datafile but names the PDF.
        assertEquals(List.of("R-301.xml", ""), attr(archive, "extension", "datafile"));
        assertEquals(List.of("", "R-301.pdf"), attr(archive, "extension", "name"));
        String pdf = pdfText(zip.get("R-301.pdf"));
        assertTrue(pdf.contains("Rechnung R-301") && pdf.contains("172.50"), pdf);

        Document credit = xml(unzip(dir.resolve("G-302.zip")).get("G-302.xml"));
        assertEquals(List.of("Gutschrift § 14 UStG"), attr(credit, "invoice_info", "invoice_type"));
        assertEquals(List.of(java.time.LocalDate.now().minusDays(2).toString()), attr(credit, "invoice_info", "invoice_date"));
        // G-302 is stored with positive amounts but is exported with a negative sign.
        assertEquals(List.of("-20.00"), attr(credit, "price_line_amount", "net_price_line_amount"));
        assertEquals(List.of("-23.80"), attr(credit, "total_amount", "total_gross_amount_excluding_third-party_collection"));
    }

    @Test
    void cashSaleExportedFromJournalDepositSkipped() throws Exception
    {
        Status status = new Status();
        CashRegister register = new CashRegister();
        register.number = 1;
        register.name = "Laden";
        // A failed save puts the status text into the assertion message.
        assertTrue(register.save(i.firebird.FirebirdDbConf.class, status), status.getString());
        CashTransaction deposit = new CashTransaction();
        deposit.cashRegisterUuid = register.uuid;
        deposit.type = CashTransaction.typeDeposit;
        // A deposit of 100, which the export is expected to skip.
        deposit.totalAmount = deposit.cashReceived = new BigDecimal("100");
        assertTrue(deposit.saveTransaction(true, status), status.getString());
        CashTransaction sale = new CashTransaction();
        sale.cashRegisterUuid = register.uuid;
        sale.type = CashTransaction.typeSale;
        sale.paymentMode = CashTransaction.paymentCash;
        sale.cashReceived = new BigDecimal("50");
        // Coffee 2 × 11.90 = 23.80 at 19 % and book 10.70 at 7 %, which makes 34.50 in all.
        for (Object[] p : new Object[][] { { "Kaffee", "2", "11.90", "19" }, { "Buch", "1", "10.70", "7" } })
        {
            SalesPosition pos = new SalesPosition();
            pos.type = SalesPosition.typeArticle;
            pos.description = (String) p[0];
            pos.quantity = new BigDecimal((String) p[1]);
            pos.unitPrice = new BigDecimal((String) p[2]);
            pos.taxRate = new BigDecimal((String) p[3]);
            sale.addItem(pos);
        }
        // Sums are computed before saving, since the save stores the transaction as it stands.
        sale.computeSums(true, status);
        assertTrue(sale.saveTransaction(true, status), status.getString());

        app.ui.ModulePanel cash = onEdt(() -> app.ui.Launcher.open(newmod.kasse.gui.CashModuleFrame.class, true));
        javafx.embed.swing.JFXPanel panel = waitFor(() -> find(cash.getContentPane(), javafx.embed.swing.JFXPanel.class, p -> true));
        // The scene of the embedded panel may not exist yet, so the probe returns null until it
        // does.
        Button journalButton = fxWait(() -> panel.getScene() == null ? null : fxButton(panel.getScene().getRoot(), "Vorgänge"));
        Platform.runLater(journalButton::fire);
        Stage journal = stage(s -> "Kassen-Journal".equals(s.getTitle()));
        // alle Kassen und Vorgangs-Typen, also auch die Einlage, die der Export überspringt
        fx(() -> {
            // Collects nodes with the check-box style class. fire toggles each "alle" box, so this
            // relies on the boxes starting unselected.
            List<javafx.scene.Node> all = new ArrayList<>(journal.getScene().getRoot().lookupAll(".check-box"));
            all.stream().filter(c -> "alle".equals(((javafx.scene.control.CheckBox) c).getText()))
                    .forEach(c -> ((javafx.scene.control.CheckBox) c).fire());
            return null;
        });
        click("Kassen-Journal", "Aktualisieren");
        click("Kassen-Journal", "Export DATEV");
        click("Hinweis", "OK");
        click("DATEV-Export", "Export");
        EsDatevResult done = (EsDatevResult) stage(s -> s instanceof EsDatevResult);
        fx(() -> { done.close(); return null; });

        Path dir = exportDir("Kasse");
        // A single zip shows that only the sale was exported and the deposit produced no file.
        try (var s = Files.list(dir)) { assertEquals(List.of("K-1-2.zip"), s.map(p -> p.getFileName().toString()).toList()); }
        Map<String, byte[]> zip = unzip(dir.resolve("K-1-2.zip"));
        assertEquals(List.of("K-1-2.pdf", "K-1-2.xml", "document.xml"), new ArrayList<>(zip.keySet()));
        Document ledger = xml(zip.get("K-1-2.xml"));
        String today = java.time.LocalDate.now().toString();
        // 23.80 + 10.70 = 34.50, dated today, with an id that equals the file name.
        assertEquals(List.of("34.50"), attr(ledger, "consolidate", "consolidatedAmount"));
        assertEquals(List.of(today), attr(ledger, "consolidate", "consolidatedDate"));
        assertEquals(List.of("K-1-2"), attr(ledger, "consolidate", "consolidatedInvoiceId"));
        // The first amount and tax in the document belong to the 7 % line, and the second ledger
        // line holds the 19 % one.
        assertEquals("10.70", text(ledger, "amount"));
        assertEquals("7.00", text(ledger, "tax"));
        NodeList lines = ledger.getElementsByTagNameNS("*", "cashLedger");
        assertEquals(2, lines.getLength());
        assertEquals("23.80", ((Element) lines.item(1)).getElementsByTagNameNS("*", "amount").item(0).getTextContent());
        assertEquals("19.00", ((Element) lines.item(1)).getElementsByTagNameNS("*", "tax").item(0).getTextContent());
        Document archive = xml(zip.get("document.xml"));
        assertEquals(List.of("K-1-2.xml", ""), attr(archive, "extension", "datafile"));
        // The archive property holds the current year and month in ISO form, yyyy-MM.
        assertEquals(List.of(java.time.YearMonth.now().toString()), attr(archive, "property", "value"));
        String pdf = pdfText(zip.get("K-1-2.pdf"));
        // Either decimal separator is accepted in the PDF text.
        assertTrue(pdf.contains("34.50") || pdf.contains("34,50"), pdf);
    }

    @Test
    void amountFormatsAndCreditNoteSigns()
    {
        assertEquals("1234.50", DatevFormats.getDeci2().format(new BigDecimal("1234.5")));
        // Two decimals without grouping; halves are rounded away from zero, so 0.125 gives 0.13
        // and -0.125 gives -0.13.
        assertEquals("0.13", DatevFormats.getDeci2().format(new BigDecimal("0.125")));
        assertEquals("-0.13", DatevFormats.getDeci2().format(new BigDecimal("-0.125")));
        // Three decimals: 8.40336 is cut to 8.403, and whole numbers gain .000 without grouping.
        assertEquals("8.403", DatevFormats.getDeci3().format(new BigDecimal("8.40336")));
        assertEquals("1000000.000", DatevFormats.getDeci3().format(new BigDecimal("1000000")));

        // Korrekturrechnung der Stornierung (negative Beträge) wird mit umgekehrtem Vorzeichen übergeben, Steuersätze nie
        Status status = new Status();
        DatevOwnDataImpl own = new DatevOwnDataImpl();
        // Own company data are loaded from the settings rows inserted in start.
        assertTrue(own.init(status), status.getString());
        DatevInvoiceMapper mapper = new DatevInvoiceMapper();
        assertTrue(mapper.setOwnData(own, status));
        Document2 note = Document2.findById(301).createCreditNote();
        mapper.setType(DatevInvoice.Type.gutschriftKorrektur);
        String xml = mapper.createXML(note, status);
        assertTrue(status.hasNoErrors(), status.getString());
        assertTrue(xml.contains("invoice_type=\"Gutschrift/Rechnungskorrektur\""), xml);
        // With the correction type, the negative amounts of the credit note come out positive,
        // 100.00 and 150.00, while the rate stays 19.00.
        assertTrue(xml.contains("net_price_line_amount=\"100.00\"") && xml.contains("tax=\"19.00\""), xml);
        assertTrue(xml.contains("net_total_amount=\"150.00\""), xml);
        mapper.setType(DatevInvoice.Type.rechnung);
        String plain = mapper.createXML(note, status);
        // The same note mapped as a plain invoice keeps its negative total.
        assertTrue(plain.contains("net_total_amount=\"-150.00\""), plain);

        // ohne Kontakt entsteht keine XML-Datei, der Fehler steht im Protokoll des Belegs
        assertNull(mapper.createXML(Document2.findById(304), status));
        // The status object is reused from the earlier calls, so only its ending is compared with
        // the new error.
        assertTrue(status.getString().endsWith("Fehler: Kontaktdaten können nicht geladen werden"), status.getString());
    }
}
