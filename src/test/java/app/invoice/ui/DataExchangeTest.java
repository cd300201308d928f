/*
 * Drives the invoice module's data exchange through its Swing menus and dialogs, against seeded
 * contacts, documents, custom-field data and SEPA and company settings. It covers document and
 * shipping CSV exports, a SEPA direct-debit file, a marketplace CSV import, a matrix import and a
 * custom-field search. The numbered tests run first and in order, sharing database and module
 * state. The unnumbered rule tests get JUnit's default order, which places them after those, and
 * they call OrderImport, TIban, TSepa and ShippingUtils directly. UI actions are queued on the
 * event dispatch thread with clickLater, and helpers then wait for the resulting chooser, message
 * box or dialog and operate it.
 */
package app.invoice.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import au.com.bytecode.opencsv.CSVReader;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import Control.database.QueryResult;
import Control.database.Settings;
import app.invoice.ShippingUtils;
import system.sepa.TIban;
import system.sepa.TSepa;
import system.status.Status;
import app.billing.OrderImport;
import app.billing.OrderItem;
import app.ui.WaitCursor;

/**
 * Data exchange of the invoice module, driven through its menus: CSV exports, SEPA direct debit, eBay/amazon import,
 * matrix import and the search in custom fields.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DataExchangeTest
{
    /**
     * The visible InvoiceModule found in the main frame; its menu bar, content pane and table
     * model are used by every UI test.
     */
    static InvoiceModule module;

    /**
     * One temporary directory for the whole class, holding exported and imported files; JUnit
     * creates and removes it.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception
    {
        // Seeds two contacts, each with an address and a bank account, the first IBAN in spaced
        // form. It also adds two invoices and a type-4 document (three ids in all), one position
        // for RE-9021, and a custom field Projekt with values for both invoices. Finally it sets
        // the settings for the SEPA creditor and the sender address.
        prepare(
            "INSERT INTO KONTAKT_STAMM (ID, TYP, NR, NICKNAME) VALUES (9001, 2, 'K9001', 'meier')",
            "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, NAME, VORNAME) VALUES (9002, 9001, 'Meier', 'Anna')",
            "INSERT INTO KONTAKT_ADRESSE (ID, ID_KONTAKT, STRASSE, PLZ, ORT, LAND) VALUES (9003, 9001, 'Hauptstr. 5', '10115', 'Berlin', 'Deutschland')",
            "INSERT INTO KONTAKT_BANK (ID, ID_KONTAKT, INHABER, IBAN) VALUES (9004, 9001, 'Anna Meier', 'DE89 3704 0044 0532 0130 00')",
            "INSERT INTO KONTAKT_STAMM (ID, TYP, NR, NICKNAME) VALUES (9011, 1, 'K9011', 'bau')",
            "INSERT INTO KONTAKT_FIRMA (ID, ID_KONTAKT, NAME) VALUES (9012, 9011, 'Bau GmbH')",
            "INSERT INTO KONTAKT_ADRESSE (ID, ID_KONTAKT, STRASSE, PLZ, ORT, LAND) VALUES (9013, 9011, 'Ringweg 12a', '80331', 'München', 'Deutschland')",
            "INSERT INTO KONTAKT_BANK (ID, ID_KONTAKT, INHABER, IBAN) VALUES (9014, 9011, 'Bau GmbH', 'DE02120300000000202051')",
            doc(9021, 1, "RE-9021", 9001, 9003, "100", "119"),
            doc(9022, 1, "RE-9022", 9011, 9013, "50", "59.5"),
            doc(9023, 4, "AN-9023", 9001, 9003, "10", "11.9"),
            "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, MENGE, MWST_SATZ, NETTO_EINZEL, BRUTTO_EINZEL, NETTO_GESAMT, BRUTTO_GESAMT, ZUSATZTEXT)"
                + " VALUES (9031, 9021, 2, 19, 50, 59.5, 100, 119, 'Beratung')",
            "INSERT INTO VARIABLE_FELDER (ID, TYP, NAME) VALUES (9041, 'Rechnung', 'Projekt')",
            "INSERT INTO VARIABLE_DATEN (ID, ID_FELD, ID_ITEM, DATEN) VALUES (9042, 9041, 9022, 'Neubau Nord')",
            "INSERT INTO VARIABLE_DATEN (ID, ID_FELD, ID_ITEM, DATEN) VALUES (9043, 9041, 9021, 'Altbau')",
            setting(9051, "SEPA Name", "Muster Handel"),
            setting(9052, "SEPA IBAN", "DE75512108001245126199"),
            setting(9053, "SEPA Identifikation", "DE98ZZZ09999999999"),
            setting(9054, "SEPA Referenz", "Lastschrift März"),
            setting(9055, "Firma_name", "Muster Handel"),
            setting(9056, "Firma_strasse", "Marktplatz 1"),
            setting(9057, "Firma_plz", "20095"),
            setting(9058, "Firma_ort", "Hamburg"),
            setting(9059, "Firma_land", "Deutschland"));
        // The module is awaited as the first visible InvoiceModule in the main frame's content
        // pane.
        startDemo();
        module = waitFor(() -> find(WaitCursor.getMainFrame().getContentPane(), InvoiceModule.class, InvoiceModule::isVisible));
    }

    /**
     * Builds the INSERT for a document dated today. net and gross go in as SQL number literals,
     * the final amount equals gross, and the weight is 1.5.
     */
    static String doc(int id, int type, String nr, int contact, int address, String net, String gross)
    {
        return "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, ID_ADRESSE, DATUM, SUMME_NETTO, SUMME_BRUTTO, ENDBETRAG, GEWICHT)"
            + " VALUES (" + id + ", " + type + ", '" + nr + "', " + contact + ", " + address + ", CURRENT_DATE, " + net + ", "
            + gross + ", " + gross + ", 1.5)";
    }

    /**
     * INSERT of a setting for user id 0 with the given name and value.
     */
    static String setting(int id, String name, String value)
    {
        return "INSERT INTO SETTINGS (ID, USERID, NAME, VAL) VALUES (" + id + ", 0, '" + name + "', '" + value + "')";
    }

    // ---------------------------------------------------------------- jobs

    @Test
    @Order(1)
    void exportWritesDocumentsWithPositionsAndVat() throws Exception
    {
        // Exactly the three seeded documents are listed at this point; later tests add more.
        assertEquals(3, onEdt(() -> module.invoiceTableModel.getAllIds().size()));
        JMenuItem positions = item("inkl. Positionen"), vat = item("inkl. MwSt.-Anteil");
        // Both options are check-box menu items, and selecting them adds position columns and VAT
        // columns to the export.
        onEdt(() -> { positions.setSelected(true); vat.setSelected(true); return null; });
        export("Export starten (CSV)", "docs.csv", "3 Zeilen exportiert");
        // The file is re-read with a CSV reader (semicolon, ISO-8859-1) so that quoted fields
        // split correctly: a header plus one row per document.
        List<String[]> rows = new CSVReader(Files.newBufferedReader(dir.resolve("docs.csv"), StandardCharsets.ISO_8859_1), ';').readAll();
        assertEquals(4, rows.size());
        List<String> header = List.of(rows.get(0));
        assertTrue(header.containsAll(List.of("Nr.", "Empfänger", "Summe", "Netto", "MwSt. 19", "Projekt", "Pos. 1")), header.toString());
        Map<String, String> first = new HashMap<>(), second = new HashMap<>();
        // Maps header names to the values of the first two data rows, so columns are checked by
        // name rather than by position.
        for (int i = 0; i < header.size(); i++) { first.put(header.get(i), rows.get(1)[i]); second.put(header.get(i), rows.get(2)[i]); }
        assertEquals(List.of("RE-9021", "RE-9022", "AN-9023"), List.of(rows.get(1)[header.indexOf("Nr.")], rows.get(2)[header.indexOf("Nr.")], rows.get(3)[header.indexOf("Nr.")]));
        // RE-9021: gross 119.00, net 100.00 and 19.00 VAT at 19 %, with the custom field value
        // Altbau; commas become points.
        assertEquals("Rechnung Anna Meier 119.00 100.00 19.00 Altbau", String.join(" ", first.get("Typ"), first.get("Empfänger"),
            first.get("Summe"), first.get("Netto"), first.get("MwSt. 19"), first.get("Projekt")).replace(',', '.'));
        // The position column ends with the position's additional text.
        assertTrue(first.get("Pos. 1").endsWith("Beratung"), first.get("Pos. 1"));
        // RE-9022 is addressed to the company contact and carries its own custom field value.
        assertEquals("Bau GmbH Neubau Nord", second.get("Empfänger") + " " + second.get("Projekt"));
    }

    @Test
    @Order(2)
    void shippingDhlAndInternetmarkeExports() throws Exception
    {
        // The shipping CSV has a header plus three documents, and the company name appears quoted.
        List<String> shipping = export("CSV-Format", "versand.csv", "3 Zeilen exportiert");
        assertEquals(4, shipping.size());
        assertTrue(String.join("\n", shipping).contains("\"Bau GmbH\""));

        // The carrier export starts with reference, date and sender columns. "Ringweg 12a" is
        // split into street and house number, followed by postcode, town, an empty field and a
        // three-letter country code.
        List<String> dhl = export("für DHL Sendungs-Import", "dhl.csv", "Export abgeschlossen");
        assertEquals(4, dhl.size());
        assertTrue(dhl.get(0).startsWith("Sendungsreferenz;Sendungsdatum;Absender Name 1;"), dhl.get(0));
        assertTrue(String.join("\n", dhl).contains("Ringweg;12a;80331;München;;DEU"), String.join("\n", dhl));

        // The first data line is the sender built from the Firma_ settings, keeping the country as
        // written there, while recipients get the two-letter code DE.
        List<String> post = export("für Deutsche Post Internetmarken", "post.csv", "4 Zeilen exportiert");
        assertEquals("NAME;ZUSATZ;STRASSE;NUMMER;PLZ;STADT;LAND;ADRESS_TYP", post.get(0));
        assertEquals("Muster Handel;;Marktplatz;1;20095;Hamburg;Deutschland;HOUSE", post.get(1));
        assertTrue(post.contains("Bau GmbH;;Ringweg;12a;80331;München;DE;HOUSE"), String.join("\n", post));
    }

    @Test
    @Order(3)
    void sepaFileHoldsBothDebits() throws Exception
    {
        Path out = Files.createDirectories(dir.resolve("sepa"));
        onEdt(() -> {
            ArrayList<Integer> ids = module.invoiceTableModel.getAllIds();
            // The document table is the JXTable whose row count equals the model's id list, and
            // rows are selected where the id at the same index is 9021 or 9022.
            javax.swing.JTable table = find(module.getContentPane(), org.jdesktop.swingx.JXTable.class, t -> t.getRowCount() == ids.size());
            table.clearSelection();
            for (int row = 0; row < ids.size(); row++)
                if (ids.get(row) == 9021 || ids.get(row) == 9022) table.addRowSelectionInterval(row, row);
            return null;
        });
        // The SEPA item acts on the selection: two debits, 119.00 + 59.50 = 178.50.
        clickLater(item("SEPA"));
        JDialog dialog = waitFor(() -> dialog("SEPA-Lastschrift erstellen"));
        SepaDebitPanel panel = find(dialog.getContentPane(), SepaDebitPanel.class, p -> true);
        // The first text field is prefilled with the creditor name from the "SEPA Name" setting.
        assertEquals("Muster Handel", onEdt(() -> find(panel, JTextField.class, f -> true).getText()));
        // The button inside folderField opens the folder chooser; the test waits until the field
        // shows the chosen directory before pressing OK.
        clickLater(onEdt(() -> find(panel.folderField, javax.swing.JButton.class, x -> true)));
        choose(out);
        waitFor(() -> out.toString().equals(panel.folderField.getText()));
        clickLater(button(dialog.getContentPane(), "OK"));
        String message = closeMessage();
        assertTrue(message.contains("Anzahl Transaktionen: 2") && message.contains("Gesamtbetrag: 178.50"), message);

        File[] files = out.toFile().listFiles();
        // Exactly one file is written into the directory, which was empty before.
        assertEquals(1, files.length);
        org.w3c.dom.Document xml = parse(files[0]);
        Element root = xml.getDocumentElement();
        // The namespace is that of the ISO 20022 direct-debit initiation message. parse is
        // namespace-aware, so the lookups with "*" find elements whatever their prefix.
        assertEquals("urn:iso:std:iso:20022:tech:xsd:pain.008.001.02", root.getNamespaceURI());
        assertEquals("DE75512108001245126199", text(root, "CdtrAcct", "IBAN"));
        assertEquals("DE98ZZZ09999999999", text(root, "CdtrSchmeId", "Othr", "Id"));
        NodeList debits = root.getElementsByTagNameNS("*", "DrctDbtTxInf");
        assertEquals(2, debits.getLength());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < debits.getLength(); i++)
        {
            Element d = (Element) debits.item(i);
            // For each debit: the instructed amount, the debtor IBAN, the mandate id and the
            // end-to-end id; a null in the path reads the element found so far.
            rows.add(text(d, "InstdAmt", null) + " " + text(d, "DbtrAcct", "IBAN") + " " + text(d, "MndtId", null) + " "
                + text(d, "EndToEndId", null));
        }
        // The debtor IBAN is written without the spaces it was stored with. The mandate id is the
        // contact number and the end-to-end id is the document number.
        assertTrue(rows.contains("119.00 DE89370400440532013000 K9001 RE-9021"), rows.toString());
        assertTrue(rows.contains("59.50 DE02120300000000202051 K9011 RE-9022"), rows.toString());
    }

    @Test
    @Order(4)
    void ebayCsvCreatesInvoicesWithContacts() throws Exception
    {
        // The sale date of both orders is today, in the dd.MM.yyyy form the file uses.
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        Path csv = dir.resolve("ebay.csv");
        // The file is semicolon-separated with CRLF line ends and ISO-8859-1 encoding. It holds a
        // header, two orders, a blank line and a trailing summary line that must not be read as an
        // order. Amounts carry a currency prefix and a decimal comma.
        Files.writeString(csv, String.join("\r\n",
            "Verkaufsprotokollnummer;Mitgliedsname;Vollständiger Name des Käufers;E-Mail des Käufers;Adresse 1 des Käufers;"
                + "Adresse 2 des Käufers;Ort des Käufers;Postleitzahl des Käufers;Land des Käufers;Bestandseinheit;"
                + "Artikelbezeichnung;Stückzahl;Verkaufspreis;Verpackung und Versand;Zahlungsmethode;Verkaufsdatum;"
                + "Versandservice",
            "5001;lisa_k;Lisa Kunz;lisa@example.org;Gartenweg 3;;Köln;50667;Deutschland;TASSE-1;Tasse blau;2;EUR 11,90;"
                + "EUR 4,90;PayPal;" + today + ";DHL Paket",
            "5002;tom_r;Tom Roth;tom@example.org;Bergstr. 8;;Bonn;53111;Deutschland;;Teller weiß;1;EUR 8,50;EUR 0,00;"
                + "Überweisung;" + today + ";Abholung",
            "",
            "2 Datensätze heruntergeladen"), StandardCharsets.ISO_8859_1);

        clickLater(item("CSV-Datei importieren"));
        JDialog dialog = waitFor(() -> dialog("ebay- & amazon-Import"));
        clickLater(button(dialog.getContentPane(), "Durchsuchen"));
        choose(csv);
        // Choosing the file loads it, and one ImportItemPanel per order appears: two here.
        waitFor(() -> find(dialog.getContentPane(), ImportItemPanel.class, p -> true));
        assertEquals(2, onEdt(() -> countAll(dialog, ImportItemPanel.class)));
        clickLater(button(dialog.getContentPane(), "Importieren"));
        assertEquals("2 Datensätze importiert", closeMessage());

        // Joins each imported document to its contact, person and address, and counts its
        // positions and its contact entries of type 4; rows are ordered by the record number
        // stored in ZEICHEN.
        List<String> docs = onEdt(() -> {
            QueryResult db = Control.Main.getDatabase();
            db.setSql("SELECT D.TYP, D.ZEICHEN, D.ID_ZAHLUNGSART, D.VERSAND_BRUTTO, D.ENDBETRAG, P.VORNAME, P.NAME, K.NICKNAME,"
                + " A.STRASSE, A.PLZ, A.ORT, (SELECT COUNT(*) FROM R_POSITIONEN R WHERE R.ID_DOKUMENT = D.ID) AS POS,"
                + " (SELECT COUNT(*) FROM KONTAKT_KONTAKT C WHERE C.ID_KONTAKT = K.ID AND C.TYP = 4) AS MAILS"
                + " FROM R_DOKUMENTE D JOIN KONTAKT_STAMM K ON K.ID = D.ID_KONTAKT JOIN KONTAKT_PERSON P ON P.ID_KONTAKT = K.ID"
                + " JOIN KONTAKT_ADRESSE A ON A.ID = D.ID_ADRESSE WHERE D.ZEICHEN IN ('5001', '5002') ORDER BY D.ZEICHEN");
            db.executeSql();
            List<String> list = new ArrayList<>();
            while (db.next2()) list.add(row(db));
            return list;
        });
        // The first order gives type 1, payment 4, one position and one type-4 entry, with
        // shipping 4.90 and a total of 2 × 11.90 + 4.90 = 28.70. The second gives payment 1, no
        // shipping and a total of 8.50.
        assertEquals(List.of("1 4 Lisa Kunz lisa_k Gartenweg 3 50667 Köln 1 1 4.90 28.70",
            "1 1 Tom Roth tom_r Bergstr. 8 53111 Bonn 1 1 0.00 8.50"), docs);
        // The article is created from the stock-unit column; the second order has no stock unit.
        assertEquals(1, count("SELECT COUNT(*) FROM R_ARTIKEL WHERE ARTIKELNR = 'TASSE-1' AND BEZEICHNUNG = 'Tasse blau'"));
        // The shipping service name becomes a shipping-cost entry.
        assertEquals(1, count("SELECT COUNT(*) FROM R_LIEFERKOSTEN WHERE UNTERNEHMEN = 'DHL Paket'"));

        // a second reading skips the orders already imported
        assertEquals(0, onEdt(() -> OrderImport.readFile(csv.toFile(), null, true)).size());
    }

    @Test
    @Order(5)
    void matrixImportCreatesDeliveryNotesAndAdjustsStock() throws Exception
    {
        // Article M-1 starts with stock 100, while M-2 does not exist yet.
        onEdt(() -> { Control.Main.getDatabase().runStatement(
            "INSERT INTO R_ARTIKEL (ID, ARTIKELNR, BEZEICHNUNG, BESTAND) VALUES (9061, 'M-1', 'Schraube', 100)"); return null; });
        Path csv = dir.resolve("matrix.csv");
        // Comma-separated matrix: a period line, an info line, and article numbers from the
        // twelfth column onward, followed by two blank lines. Then comes one row per customer with
        // number, name, address addition, street, postcode, town, country, further fields and a
        // quantity under each article column.
        Files.writeString(csv, String.join("\n",
            "01.03.2024,31.03.2024",
            "Info",
            ",,,,,,,,,,,M-1,M-2",
            "", "",
            "K9101,Kiosk Nord,Filiale 1,Nordstr. 1,24103,Kiel,Deutschland,0431-1,0431-2,,,5,2",
            "K9102,Kiosk Süd,Filiale 2,Südstr. 2,79098,Freiburg,Deutschland,0761-1,,,,3,",
            "K9103,Kiosk West,Filiale 3,Weststr. 3,52062,Aachen,Deutschland,0241-1,,,,0,0"), StandardCharsets.UTF_8);
        clickLater(item("Matrix-Import"));
        // The menu item opens the file chooser first, and then a dialog asking for the document
        // type.
        choose(csv);
        JDialog choice = waitFor(() -> dialog("Matrix-Import"));
        // "Lieferschein" makes the created documents type 3.
        clickLater(button(choice.getContentPane(), "Lieferschein"));
        waitFor(() -> dialog("Matrix-Import") == null);

        // K9101 (5 × M-1, 2 × M-2) and K9102 (3 × M-1) each get one document, with three positions
        // in all.
        assertEquals(2, count("SELECT COUNT(*) FROM R_DOKUMENTE D JOIN KONTAKT_STAMM K ON K.ID = D.ID_KONTAKT"
            + " WHERE D.TYP = 3 AND K.NR IN ('K9101', 'K9102')"));
        assertEquals(3, count("SELECT COUNT(*) FROM R_POSITIONEN P JOIN R_DOKUMENTE D ON D.ID = P.ID_DOKUMENT WHERE D.TYP = 3"));
        // The address addition column ends up as ZUSATZ of the customer's address.
        assertEquals(1, count("SELECT COUNT(*) FROM KONTAKT_ADRESSE A JOIN KONTAKT_STAMM K ON K.ID = A.ID_KONTAKT"
            + " WHERE K.NR = 'K9101' AND A.ZUSATZ = 'Filiale 1' AND A.ORT = 'Kiel'"));
        assertEquals(0, count("SELECT COUNT(*) FROM R_DOKUMENTE D JOIN KONTAKT_STAMM K ON K.ID = D.ID_KONTAKT WHERE K.NR = 'K9103'"),
            "a row of zero quantities creates no document");
        // 100 − 5 − 3 = 92; count returns the first column, which here is the stock.
        assertEquals(92, count("SELECT BESTAND FROM R_ARTIKEL WHERE ID = 9061"));
        // The unknown number M-2 is created as an article.
        assertEquals(1, count("SELECT COUNT(*) FROM R_ARTIKEL WHERE ARTIKELNR = 'M-2'"));
    }

    @Test
    @Order(6)
    void searchByCustomFieldValue() throws Exception
    {
        // Restricts the list to invoices by selecting item 1 of the combo box whose items begin
        // "alle", "Rechnung".
        onEdt(() -> { find(module.getContentPane(), javax.swing.JComboBox.class,
            c -> c.getItemCount() > 1 && "Rechnung".equals(c.getItemAt(1).toString()) && "alle".equals(c.getItemAt(0).toString()))
            .setSelectedIndex(1); return null; });
        // The search button is found by its first ActionListener being a CustomFieldsListener
        // rather than by any text.
        clickLater(find(module.getContentPane(), AbstractButton.class, b -> b.getActionListeners().length > 0
            && b.getActionListeners()[0] instanceof CustomFieldsListener));
        JDialog dialog = waitFor(() -> dialog("Suche in eigenen Feldern"));
        // Lower-case "neubau" matches "Neubau Nord" of RE-9022 only, so the expected result
        // requires a case-insensitive match, and Altbau is not matched.
        onEdt(() -> { find(dialog.getContentPane(), JTextField.class, f -> true).setText("neubau"); return null; });
        clickLater(button(dialog.getContentPane(), "OK"));
        waitFor(() -> dialog("Suche in eigenen Feldern") == null);
        assertEquals(List.of(9022), onEdt(() -> module.invoiceTableModel.getAllIds()));
    }

    // ---------------------------------------------------------------- rules

    @Test
    void csvFieldMappingOfEbayAndAmazonRows() throws Exception
    {
        Path ebay = dir.resolve("map-ebay.csv");
        // The file has an English header and is comma-separated. The first price is quoted because
        // it contains a comma: "EUR 1.234,50" must become 1234.50. Both rows share record number
        // 7001.
        Files.writeString(ebay, "Sales Record Number,User Id,Buyer Fullname,Buyer Address 1,Buyer City,Buyer Zip,Buyer Country,"
            + "Ship To Address 1,Ship To City,Ship To Zip,Ship To Country,Item Title,Quantity,Sale Price,VAT Rate\n"
            + "7001,jo,Jo Ann Lee,Main St 1,Wien,1010,Österreich,Lagerweg 2,Graz,8010,Österreich,Kanne,2,\"EUR 1.234,50\",20\n"
            + "7001,jo,Jo Ann Lee,Main St 1,Wien,1010,Österreich,Lagerweg 2,Graz,8010,Österreich,Deckel,1,EUR 5.00,20\n");
        ArrayList<?> orders = onEdt(() -> OrderImport.readFile(ebay.toFile(), null, false));
        // One item per row.
        assertEquals(2, orders.size());
        OrderItem o = (OrderItem) orders.get(0);
        // The buyer columns fill the billing fields and the Ship To columns fill the shipping
        // fields.
        assertEquals("7001 jo Jo Ann Lee | Main St 1 1010 Wien Österreich | Lagerweg 2 8010 Graz Österreich",
            o.customerNumber + " " + o.nickname + " " + o.name + " | " + o.lastName + " " + o.firstName + " " + o.street + " "
                + o.city + " | " + o.shippingLastName + " " + o.shippingFirstName + " " + o.shippingStreet + " " + o.shippingCity);
        assertEquals("Kanne 2 1234.50 20", o.articleName + " " + o.quantity + " " + o.unitPrice + " " + o.taxRate);
        // The first row of a shared record number carries sub items, and the following row is
        // flagged as a multi-purchase.
        assertTrue(o.hasSubItems() && ((OrderItem) orders.get(1)).isMultiPurchase);

        Path amazon = dir.resolve("map-amazon.txt");
        // A tab-separated layout with its own header: the buyer e-mail fills the nickname and the
        // sku fills the article number.
        Files.writeString(amazon, "order-id\tbuyer-email\tbuyer-name\tsku\tproduct-name\tquantity-purchased\titem-price\titem-tax"
            + "\tship-address-1\tship-city\tship-postal-code\tship-country\n"
            + "303-1\tx@example.org\tMax Muster\tB-7\tBuch\t2\t21.40\t1.40\tWeg 1\tUlm\t89073\tDE\n");
        OrderItem a = (OrderItem) onEdt(() -> OrderImport.readFile(amazon.toFile(), null, false)).get(0);
        assertEquals("x@example.org Max Muster Weg 1 89073 Ulm  B-7", a.nickname + " " + a.name + " " + a.lastName + " "
            + a.firstName + " " + a.street + " " + a.city + " " + a.articleNumber);
        // item-price covers the whole quantity, so the unit price is 21.40 / 2 = 10.70 at four
        // decimals. The rate follows from the tax: 21.40 − 1.40 = 20.00 net, and 1.40 / 20.00 = 7
        // %.
        assertEquals("10.7000 7", a.unitPrice + " " + a.taxRate);
    }

    @Test
    void ibanRuleAndOnlineCheckAtConfiguredAddress() throws Exception
    {
        Status local = new Status();
        assertTrue(TIban.checkIban("DE89370400440532013000", local));
        assertTrue(TIban.checkIban("GB82WEST12345698765432", local));
        // One changed check digit fails the checksum.
        assertFalse(TIban.checkIban("DE88370400440532013000", local), "check digits");
        // One character short of the German length of 22.
        assertFalse(TIban.checkIban("DE8937040044053201300", local), "German length");
        // Spaces are refused; checkIban expects the compact form.
        assertFalse(TIban.checkIban("DE89 3704 0044 0532 0130 00", local), "unformatted");
        // Each refusal adds one line to the shared Status, three in all.
        assertEquals(3, local.getErrorString().split("\n").length, local.getErrorString());
        // formatIbanBic trims, removes the inner spaces and upper-cases.
        assertEquals("DE89370400440532013000", TIban.formatIbanBic(" de89 3704 0044 0532 0130 00 "));

        // the online check asks the service named in the setting (here a server on this machine)
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/iban/", exchange -> {
            // "/iban/" is six characters long, so the rest of the path is the IBAN as requested.
            // An IBAN starting with DE02 is answered as invalid, any other as valid.
            String iban = exchange.getRequestURI().getPath().substring(6);
            asked.add(iban);
            byte[] body = ("{\"valid\": " + !iban.startsWith("DE02") + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try
        {
            // The setting holds the service address, with {IBAN} standing where the compact IBAN
            // goes.
            onEdt(() -> { Settings.put(TIban.URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/iban/{IBAN}"); return null; });
            // Spaced input is sent in compact form, as the recorded list shows.
            assertTrue(onEdt(() -> new TIban("DE89 3704 0044 0532 0130 00").checkOnline(true, new Status())));
            Status refused = new Status();
            assertFalse(onEdt(() -> new TIban("DE02120300000000202051").checkOnline(true, refused)));
            assertTrue(refused.getErrorString().contains("IBAN ist ungültig"), refused.getErrorString());
            // A wrong checksum fails locally and is never sent, so only two requests are recorded.
            assertFalse(onEdt(() -> new TIban("DE88370400440532013000").checkOnline(true, new Status())));
            assertEquals(List.of("DE89370400440532013000", "DE02120300000000202051"), asked, "a wrong checksum is not sent");
            // Once the server is stopped, the check fails with an error saying the check is not
            // possible, rather than one saying the IBAN is invalid.
            server.stop(0);
            Status down = new Status();
            assertFalse(onEdt(() -> new TIban("DE89370400440532013000").checkOnline(true, down)));
            assertTrue(down.getErrorString().startsWith("IBAN-Prüfung nicht möglich"), down.getErrorString());
        }
        finally
        {
            // Stopped again in finally so that a failed assertion does not leave the server
            // running; the address setting is cleared for later tests.
            server.stop(0);
            onEdt(() -> { Settings.put(TIban.URL_SETTING, ""); return null; });
        }
        // without an address only the local rule applies
        assertTrue(onEdt(() -> new TIban("DE02120300000000202051").checkOnline(true, new Status())));
    }

    @Test
    void sepaRefusesDebitsWithoutValidAccountAndWritesNoFile() throws Exception
    {
        // Adds a contact whose IBAN has a wrong checksum and one with no bank record at all, each
        // with an invoice dated 400 days back and address id 0.
        onEdt(() -> {
            QueryResult db = Control.Main.getDatabase();
            db.runStatement("INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (9071, 2, 'K9071')");
            db.runStatement("INSERT INTO KONTAKT_BANK (ID, ID_KONTAKT, INHABER, IBAN) VALUES (9072, 9071, 'Uwe Falsch', 'DE88370400440532013000')");
            db.runStatement("INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (9073, 2, 'K9073')");
            db.runStatement(doc(9074, 1, "RE-9074", 9071, 0, "10", "11.9").replace("CURRENT_DATE", "CURRENT_DATE - 400"));
            db.runStatement(doc(9075, 1, "RE-9075", 9073, 0, "10", "11.9").replace("CURRENT_DATE", "CURRENT_DATE - 400"));
            return null;
        });
        // The creditor data is set directly on TSepa rather than read from the settings.
        TSepa sepa = new TSepa();
        sepa.AUFTRAGGEBER = "Muster Handel";
        sepa.AUFTRAGGEBER_IBAN = "DE75512108001245126199";
        sepa.AUFTRAGGEBER_IDENTIFIER = "DE98ZZZ09999999999";
        sepa.AUFTRAGGEBER_REFERENZ = "Test";
        Status status = new Status();
        // Of 9021, 9074 and 9075 only RE-9021 becomes a debit. The others are reported in status:
        // the bad checksum under the account holder's name, the missing account under the document
        // number.
        onEdt(() -> ShippingUtils.addSepaPayments(new ArrayList<>(List.of(9021, 9074, 9075)), sepa, status));
        assertEquals(1, sepa.getAnzahl());
        String errors = status.getErrorString();
        assertTrue(errors.contains("Uwe Falsch: IBAN-Prüfsumme ist falsch") && errors.contains("RE-9075"), errors);
        Path file = dir.resolve("refused.xml");
        // After these errors createSepaXml returns false and the file is not created.
        assertFalse(sepa.createSepaXml(file, null, null, status));
        assertFalse(Files.exists(file));

        // a wrong creditor id stops the file as well
        TSepa creditor = new TSepa();
        creditor.AUFTRAGGEBER = "Muster Handel";
        creditor.AUFTRAGGEBER_IBAN = "DE75512108001245126199";
        // A five-digit creditor identifier fails its check, so even a single valid debit yields no
        // file.
        creditor.AUFTRAGGEBER_IDENTIFIER = "12345";
        Status second = new Status();
        onEdt(() -> ShippingUtils.addSepaPayments(new ArrayList<>(List.of(9021)), creditor, second));
        assertFalse(creditor.createSepaXml(file, null, null, second));
        assertTrue(second.getErrorString().contains("Gläubiger-ID fehlt oder ist ungültig"), second.getErrorString());
        assertFalse(Files.exists(file));
    }

    // ---------------------------------------------------------------- helpers

    static JMenuItem item(String text)
    {
        // Searches the whole menu bar on the EDT for the first item whose text contains the given
        // text; an exact match is not needed.
        return onEdt(() -> find(module.getJMenuBar(), JMenuItem.class, i -> i.getText() != null && i.getText().contains(text)));
    }

    static void clickLater(AbstractButton b)
    {
        // Fails at once on a missing button, then queues doClick on the EDT so that a modal dialog
        // it opens does not block the test thread.
        assertNotNull(b);
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * Exact title match among the showing JDialogs, null if none; tests poll for null to wait
     * until a dialog has closed.
     */
    static JDialog dialog(String title)
    {
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
        return null;
    }

    /**
     * Recursive count of components of the given type; a match is counted without searching inside
     * it, so matches nested within a match are not counted.
     */
    static int countAll(java.awt.Container c, Class<?> type)
    {
        int n = 0;
        for (java.awt.Component child : c.getComponents())
        {
            if (type.isInstance(child)) n++;
            else if (child instanceof java.awt.Container) n += countAll((java.awt.Container) child, type);
        }
        return n;
    }

    /** Picks the file in the next file chooser */
    static void choose(Path file)
    {
        // Polls every showing dialog for a JFileChooser, then sets the file and approves it on the
        // EDT as if the user had confirmed; a folder is passed the same way.
        JFileChooser chooser = waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                {
                    JFileChooser c = find(((JDialog) w).getContentPane(), JFileChooser.class, x -> true);
                    if (c != null) return c;
                }
            return null;
        });
        onEdt(() -> { chooser.setSelectedFile(file.toFile()); chooser.approveSelection(); return null; });
    }

    /** Closes the next message box and returns its text */
    static String closeMessage()
    {
        // Polls for the first showing dialog that holds a JOptionPane, reads its message through
        // String.valueOf, then disposes the dialog without pressing any button.
        JOptionPane pane = waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                {
                    JOptionPane p = find(((JDialog) w).getContentPane(), JOptionPane.class, x -> true);
                    if (p != null) return p;
                }
            return null;
        });
        return onEdt(() -> {
            String text = String.valueOf(pane.getMessage());
            SwingUtilities.getWindowAncestor(pane).dispose();
            return text;
        });
    }

    /**
     * Clicks the menu item, picks the target file in the chooser, checks that the closing message
     * contains the expected text, and returns the file's lines read as ISO-8859-1.
     */
    static List<String> export(String menu, String name, String expectedMessage) throws Exception
    {
        Path file = dir.resolve(name);
        clickLater(item(menu));
        choose(file);
        String message = closeMessage();
        assertTrue(message.contains(expectedMessage), message);
        return Files.readAllLines(file, StandardCharsets.ISO_8859_1);
    }

    static org.w3c.dom.Document parse(File file) throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getElementsByTagNameNS lookups in text and in the
        // SEPA test.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(file);
    }

    /** Text of the first element found along the path of element names */
    static String text(Element parent, String... path)
    {
        // Each non-null name moves down to the first descendant with that local name in any
        // namespace, and null names are skipped, so ("InstdAmt", null) reads InstdAmt itself. The
        // text is trimmed.
        Element e = parent;
        for (String name : path)
            if (name != null) e = (Element) e.getElementsByTagNameNS("*", name).item(0);
        return e.getTextContent().trim();
    }

    static String row(QueryResult db)
    {
        // Joins the query's columns in a fixed order, with amounts scaled to two decimals, e.g.
        // "... 1 1 0.00 8.50" for positions, mails, shipping and total.
        return db.getIntValue("TYP") + " " + db.getIntValue("ID_ZAHLUNGSART") + " " + db.getText("VORNAME") + " "
            + db.getText("NAME") + " " + db.getText("NICKNAME") + " " + db.getText("STRASSE") + " " + db.getText("PLZ") + " "
            + db.getText("ORT") + " " + db.getIntValue("POS") + " " + db.getIntValue("MAILS") + " "
            + db.getBigDecimal("VERSAND_BRUTTO").setScale(2) + " " + db.getBigDecimal("ENDBETRAG").setScale(2);
    }

    /** First value of the query, read on the EDT (the program's connections are not shared across threads) */
    static int count(String sql)
    {
        // Works for any query whose first column is numeric, so the matrix test also uses it to
        // read a stock value.
        return onEdt(() -> {
            QueryResult db = Control.Main.getDatabase();
            db.setSql(sql);
            db.executeSql();
            db.next2();
            return db.getIntValue(1);
        });
    }
}
