/*
 * Drives the cash-register module end to end through its JavaFX windows, opened from the Swing
 * invoice module, against a test register seeded with three articles, one variant, one contact and
 * one open invoice. The numbered tests run in order and build on each other. The static register
 * and kassen roots set by the first test are reused later, and every asserted balance follows from
 * the bookings made before it, listed newest first in the register table. The helpers search nodes
 * depth-first, poll the FX thread until a probe yields a value, and fire buttons later so that
 * modal dialogs do not block the test thread. Receipts, journal and evaluation are checked by
 * reading the PDF or CSV files written to the print directory.
 */
package app.invoice.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToolBar;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import Control.AppConfig;
import app.ui.Launcher;
import app.model.ArticleVariant;
import newmod.kasse.cashdesk.CashRegister;
import newmod.kasse.cashdesk.CashTransaction;
import newmod.kasse.gui.CashModuleFrame;
import system.status.Status;
import system.tools.TFx;
import system.ui.controls.PathSelector;

/** Kasse aus dem Rechnungswesen mit der Test-Kasse: Verkauf, Rechnung, Entnahme, Gutschrift, Journal, Auswertung, Bon. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CashRegisterTest
{
    /**
     * Invoice module instance obtained after start; tests 1 and 3 call into it on the Swing
     * thread.
     */
    static InvoiceModule module;

    @BeforeAll
    static void start() throws Exception
    {
        // Seeds the data every balance below derives from. A-1 costs 11.90 and B-2 costs 10.70,
        // and both have an EAN. C-3 costs 20.00, and its variant 32 adds 2 and has stock 4.
        // Invoice 101 is over 119 with nothing paid, and it belongs to the contact whose address
        // the invoice booking later carries.
        prepare("INSERT INTO R_ARTIKEL (ID, ARTIKELNR, EAN, BEZEICHNUNG, ID_MWST_SATZ, VERKAUFSPREIS, BRUTTO, BESTAND) VALUES (1, 'A-1', '4000000000011', 'Kaffee', 1, 11.90, 1, 10)",
                "INSERT INTO R_ARTIKEL (ID, ARTIKELNR, EAN, BEZEICHNUNG, ID_MWST_SATZ, VERKAUFSPREIS, BRUTTO, BESTAND) VALUES (2, 'B-2', '4000000000028', 'Buch', 2, 10.70, 1, 5)",
                "INSERT INTO R_ARTIKEL (ID, ARTIKELNR, BEZEICHNUNG, ID_MWST_SATZ, VERKAUFSPREIS, BRUTTO, BESTAND) VALUES (3, 'C-3', 'Hemd', 1, 20.00, 1, 6)",
                "INSERT INTO R_ARTIKEL_VARIANTEN (ID, ID_ARTIKEL, BEZEICHNUNG, PREISABWEICHUNG, BESTAND) VALUES (32, 3, 'rot', 2, 4)",
                "INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (1, 2, 'K-100')",
                "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, NAME, VORNAME) VALUES (1, 1, 'Meier', 'Anna')",
                "INSERT INTO KONTAKT_ADRESSE (ID, ID_KONTAKT, STRASSE, PLZ, ORT) VALUES (1, 1, 'Lindenweg 7', '80331', 'Muenchen')",
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, DATUM, ZAHLUNGSZIEL, SUMME_NETTO, SUMME_BRUTTO, ENDBETRAG, BETRAG_GEZAHLT, ID_ZAHLUNGSART)"
                        + " VALUES (101, 1, 'R-101', 1, CURRENT_DATE, CURRENT_DATE + 14, 100, 119, 119, 0, 1)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, ID_ARTIKEL, MWST_SATZ, MENGE, NETTO_EINZEL, BRUTTO_EINZEL, NETTO_GESAMT, BRUTTO_GESAMT)"
                        + " VALUES (1, 101, 1, 19, 1, 100, 119, 100, 119)");
        // The application is started only after the rows are inserted, so it reads them; the
        // module is then taken through waitFor over getInstance.
        startDemo();
        module = waitFor(InvoiceModule::getInstance);
    }

    // ---------- JavaFX ----------

    static <T> T fx(Supplier<T> task)
    {
        // Runs the supplier on the JavaFX application thread and hands its result back to the test
        // thread; every read or write of scene nodes goes through here or through
        // Platform.runLater.
        return TFx.runAndWait(task::get);
    }

    /**
     * Polls the probe on the FX thread every 100 ms for at most 30 seconds. Null and Boolean.FALSE
     * both mean "not yet", so a probe may return either the node it waits for or a boolean
     * condition. The first other value is returned, Boolean.TRUE included. An interrupt becomes an
     * IllegalStateException and the deadline an AssertionError.
     */
    static <T> T fxWait(Supplier<T> probe)
    {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end)
        {
            T value = fx(probe);
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Depth-first, pre-order search: the root itself is tested first, then each child subtree in
     * order, and the first match wins; null when nothing matches. Callers run it on the FX thread.
     */
    static <N> N node(Node root, Class<N> type, Predicate<N> match)
    {
        if (type.isInstance(root) && match.test(type.cast(root))) return type.cast(root);
        List<Node> children = new ArrayList<>();
        // ToolBar items are searched as well as the children the Parent exposes, so toolbar
        // buttons are found through either list.
        if (root instanceof ToolBar) children.addAll(((ToolBar) root).getItems());
        if (root instanceof Parent) children.addAll(((Parent) root).getChildrenUnmodifiable());
        for (Node c : children)
        {
            N found = node(c, type, match);
            if (found != null) return found;
        }
        return null;
    }

    /** Offenes JavaFX-Fenster, dessen Titel oder Kopftext <code>title</code> enthält */
    static Window window(String title)
    {
        // Polls until a showing window with a scene matches. A window holding a DialogPane is
        // matched on header plus content text, any other Stage on its title. The first match in
        // Window.getWindows() order is returned.
        return fxWait(() -> {
            for (Window w : Window.getWindows())
            {
                if (!w.isShowing() || w.getScene() == null) continue;
                Parent root = w.getScene().getRoot();
                // A null header text turns into "null" in the joined string, so a match by
                // contains still works on the content text.
                String text = root instanceof DialogPane ? ((DialogPane) root).getHeaderText() + " " + ((DialogPane) root).getContentText()
                        : w instanceof Stage ? ((Stage) w).getTitle() : null;
                if (text != null && text.contains(title)) return w;
            }
            return null;
        });
    }

    /**
     * Root node of the first open window whose text contains title, waiting up to the fxWait
     * limit.
     */
    static Node root(String title)
    {
        return window(title).getScene().getRoot();
    }

    /** Klickt später im FX-Thread (modale Fenster blockieren den Aufruf) */
    static void click(Node root, String text)
    {
        // The button is matched by its exact text, line breaks included (as in "Kasse
        // TEST\nTest-Kasse"), and polled until it exists. Firing is queued, so the call returns
        // even when the button opens a modal dialog that would hold a synchronous FX call.
        ButtonBase b = fxWait(() -> node(root, ButtonBase.class, x -> text.equals(x.getText())));
        Platform.runLater(b::fire);
    }

    /** Beantwortet eine Meldung oder Rückfrage mit <code>type</code>; liefert ihren Text */
    static String answer(String text, ButtonType type, String input)
    {
        // The dialog is found by text contained in its header or content, and that text is read
        // before any button fires, because firing may close the dialog.
        DialogPane pane = (DialogPane) root(text);
        String shown = fx(() -> pane.getHeaderText() + " " + pane.getContentText());
        // When input is given it goes into the first text control of the pane, such as the
        // sequence number in the recalculation prompt. The button is then chosen by ButtonData
        // rather than by ButtonType identity, so ButtonType.OK also matches a dialog's own OK_DONE
        // button; get() throws if none matches.
        Platform.runLater(() -> {
            if (input != null) node(pane, TextInputControl.class, t -> true).setText(input);
            ((ButtonBase) pane.lookupButton(pane.getButtonTypes().stream().filter(b -> b.getButtonData() == type.getButtonData()).findFirst().get())).fire();
        });
        return shown;
    }

    /** Textfeld rechts neben der Beschriftung <code>label</code> */
    static TextInputControl field(Node root, String label)
    {
        // Resolves the field on the FX thread. A null label yields the first TextField in the
        // tree, which suits dialogs with one unlabelled field.
        return fx(() -> {
            if (label == null) return node(root, javafx.scene.control.TextField.class, t -> true);
            Label l = node(root, Label.class, x -> label.equals(x.getText()) && x.getParent() instanceof GridPane);
            // The field is the text control in the same GridPane row and the next column: a label
            // at column 0, row 3 selects the control at column 1, row 3. The label text must match
            // exactly, line break included.
            int col = GridPane.getColumnIndex(l) + 1, row = GridPane.getRowIndex(l);
            return (TextInputControl) l.getParent().getChildrenUnmodifiable().stream().filter(n -> n instanceof TextInputControl
                    && GridPane.getColumnIndex(n) == col && GridPane.getRowIndex(n) == row).findFirst().get();
        });
    }

    static void type(Node root, String label, String text)
    {
        TextInputControl f = field(root, label);
        // setText runs synchronously, so later reads already see the value.
        fx(() -> { f.setText(text); return null; });
        // For a TextField an ActionEvent follows, queued as if Enter were pressed, so onAction
        // handlers such as the lookup by article number or EAN run; text areas get no event.
        if (f instanceof javafx.scene.control.TextField) Platform.runLater(() -> ((javafx.scene.control.TextField) f).fireEvent(new javafx.event.ActionEvent()));
    }

    /**
     * Items of the index-th TableView in search order, copied into a new list before the FX call
     * returns.
     */
    static List<?> rows(Node root, int index)
    {
        return fx(() -> {
            List<TableView> tables = new ArrayList<>();
            // The predicate adds each table and returns false, because ArrayList.add always
            // returns true. The search therefore never stops and collects every TableView, with
            // index 0 being the first found depth-first.
            node(root, TableView.class, t -> !tables.add(t));
            return new ArrayList<>(tables.get(index).getItems());
        });
    }

    /**
     * Extracts the text of every page, counting from 1 as PdfReader does, with a line break after
     * each page. Cells on one line come out without separators, hence expectations like "zu
     * zahlen33.43".
     */
    static String pdfText(Path pdf) throws Exception
    {
        PdfReader reader = new PdfReader(Files.readAllBytes(pdf));
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) sb.append(new PdfTextExtractor(reader).getTextFromPage(i)).append('\n');
        return sb.toString();
    }

    /**
     * Roots shared between the ordered tests: register is the test register's window, kassen the
     * module's main pane. Both are set by test 1.
     */
    static Node register, kassen;

    // ---------- Aufgaben ----------

    @Test
    @Order(1)
    void openFromInvoiceModuleWithTestRegister()
    {
        // The Swing button is clicked on the event dispatch thread; the module then shows a
        // CashModuleFrame inside the main frame.
        onEdt(() -> { button(module.getContentPane(), "Kasse").doClick(); return null; });
        CashModuleFrame frame = (CashModuleFrame) waitFor(() -> find(app.ui.WaitCursor.getMainFrame(), CashModuleFrame.class, f -> f.isShowing()));
        assertNotNull(frame);
        // The frame's first component is a JFXPanel; its scene root is polled until the panel has
        // been added.
        Node pane = fxWait(() -> { var s = frame.getContentPane(); return s.getComponentCount() > 0 ? ((javafx.embed.swing.JFXPanel) s.getComponent(0)).getScene().getRoot() : null; });
        assertNotNull(fx(() -> node(pane, Label.class, l -> "Kassen-Modul Demo-Version".equals(l.getText()))));
        kassen = pane;
        // The register button's label spans two lines, while the window that opens carries both
        // parts joined by a space in its title.
        click(pane, "Kasse TEST\nTest-Kasse");
        register = root("Kasse TEST Test-Kasse");
    }

    @Test
    @Order(2)
    void saleOfTwoArticlesWithChange() throws Exception
    {
        click(register, "Neuer Kassiervorgang");
        Node sale = root("Kasse: Positionen erfassen");
        click(sale, "Kassier-Vorgang abschließen");
        // Closing a sale with no positions is refused with a message, and the entry window stays
        // open.
        assertTrue(answer("Kassier-Vorgang kann nicht fortgesetzt werden", ButtonType.OK, null).contains("keine Positionen"));
        // A-1 by article number with quantity 2: 2 × 11.90 = 23.80.
        type(sale, "Artikel-Nr.\noder EAN", "A-1");
        type(sale, "Menge", "2");
        click(sale, "Position hinzufügen");
        fxWait(() -> rows(sale, 0).size() == 1);
        // The EAN of B-2 goes into the same field; the lookup must replace it with the article
        // number and load the price 10.70 before the position is added.
        type(sale, "Artikel-Nr.\noder EAN", "4000000000028");
        fxWait(() -> "B-2".equals(field(sale, "Artikel-Nr.").getText()));
        assertEquals("10.70", fx(() -> field(sale, "Einzelpreis").getText().replace(",", ".")));
        // 10 % off 10.70 gives 9.63, so the total is 23.80 + 9.63 = 33.43.
        type(sale, "Rabatt %", "10");
        click(sale, "Position hinzufügen");
        fxWait(() -> rows(sale, 0).size() == 2);
        click(sale, "Kassier-Vorgang abschließen");
        Node checkout = root("Kasse: Vorgang abschließen");
        assertEquals("33.43", fx(() -> field(checkout, "zu zahlen").getText().replace(",", ".")));
        // 30 is less than 33.43, so saving is refused and the checkout stays open for a new
        // amount.
        type(checkout, "Bar erhalten", "30");
        click(checkout, "Kassier-Vorgang speichern und schließen");
        assertTrue(answer("Daten ungültig", ButtonType.OK, null).contains("reicht nicht aus"));
        // 50 − 33.43 = 16.57 change. The cash balance grows by the price, not by the cash handed
        // over, from empty to 33.43.
        type(checkout, "Bar erhalten", "50");
        assertEquals("16.57", fx(() -> field(checkout, "Bar zurück").getText().replace(",", ".")));
        click(checkout, "Kassier-Vorgang speichern und schließen");
        // The register table lists bookings newest first, so row 0 is the one just saved; waiting
        // for a non-empty list waits for the first booking.
        CashTransaction t = (CashTransaction) fxWait(() -> { List<?> r = rows(register, 0); return r.isEmpty() ? null : r.get(0); });
        assertEquals(new BigDecimal("33.43"), t.totalAmount);
        assertEquals(new BigDecimal("16.57"), t.cashChange);
        assertEquals(new BigDecimal("33.43"), t.cashBalanceNew);
    }

    @Test
    @Order(3)
    void payInvoiceFromInvoiceModule() throws Exception
    {
        // Selecting invoice 101 in the Swing module and opening it leads straight to the checkout
        // for its 119.00 total.
        onEdt(() -> { module.selectRow(101); module.openSelectedInFx(); return null; });
        Node checkout = root("Kasse: Vorgang abschließen");
        assertEquals("119.00", fx(() -> field(checkout, "zu zahlen").getText().replace(",", ".")));
        type(checkout, "Bar erhalten", "120");
        // 120 − 119 = 1.00 change; the balance becomes 33.43 + 119.00 = 152.43.
        assertEquals("1.00", fx(() -> field(checkout, "Bar zurück").getText().replace(",", ".")));
        click(checkout, "Kassier-Vorgang speichern und schließen");
        // Paying from the invoice module opens a second register dialog, which is told apart from
        // the first by its different scene root.
        Window second = fxWait(() -> Window.getWindows().stream().filter(w -> w instanceof newmod.kasse.gui.CashRegisterDialog && w.getScene().getRoot() != register.getScene().getRoot()).findFirst().orElse(null));
        // Once refreshed, its table holds both bookings, with the invoice payment in row 0.
        CashTransaction t = (CashTransaction) fxWait(() -> { List<?> r = rows(second.getScene().getRoot(), 0); return r.size() < 2 ? null : r.get(0); });
        assertEquals(CashTransaction.typeInvoice, t.type);
        assertEquals(new BigDecimal("152.43"), t.cashBalanceNew);
        assertEquals(101, (int) onEdt(() -> t.getInvoice().id));
        // The contact's street, postcode and town are copied into the booking as two lines.
        assertEquals("Lindenweg 7\n80331 Muenchen", t.contactAddress);
        assertNull(onEdt(() -> app.billing.Document2.findById(101)).paidDate, "Test-Kasse: die Rechnung bleibt offen");
        click(second.getScene().getRoot(), "Kasse schließen");
    }

    @Test
    @Order(4)
    void withdrawalUpToTheBalance()
    {
        click(register, "Bar-Entnahme");
        Node count = root("Bar-Entnahme");
        type(count, "Betrag Bar-Entnahme", "500");
        click(count, "OK");
        // 500 exceeds the balance of 152.43, so the booking is refused. The regex accepts comma or
        // point as decimal separator, and (?s) lets .* cross line breaks.
        assertTrue(answer("Vorgang kann nicht gespeichert werden", ButtonType.OK, null).matches("(?s).*nicht mehr entnommen werden als der aktuelle Barbestand von 152[.,]43.*"));
        // 52 is within the balance: 152.43 − 52 = 100.43.
        type(count, "Betrag Bar-Entnahme", "52");
        click(count, "OK");
        CashTransaction t = (CashTransaction) fxWait(() -> { List<?> r = rows(register, 0); return r.size() < 3 ? null : r.get(0); });
        assertEquals(new BigDecimal("152.43"), t.cashBalanceOld);
        assertEquals(new BigDecimal("100.43"), t.cashBalanceNew);
    }

    @Test
    @Order(5)
    void reversalToCreditNote()
    {
        click(register, "Gutschrift erfassen");
        Node rev = root("Stornieren");
        // The unlabelled field takes the sequence number of the booking to reverse, here 1, the
        // first sale. OK becomes enabled only once that number is resolved, so the test waits for
        // it before clicking.
        type(rev, null, "1");
        fxWait(() -> !((newmod.kasse.gui.ReversalDialog) rev.getScene().getWindow()).getOkButton().isDisabled());
        click(rev, "Stornierung zu diesem Vorgang erfassen");
        click(root("Gutschrift erstellen"), "Gutschrift abschließen");
        Node checkout = root("Kasse: Vorgang abschließen");
        // The credit repeats the sale with a negative sign. Nothing is handed over, and the
        // balance goes from 100.43 to 100.43 − 33.43 = 67.00.
        assertEquals("-33.43", fx(() -> field(checkout, "zu zahlen").getText().replace(",", ".")));
        type(checkout, "Bar erhalten", "0");
        click(checkout, "Kassier-Vorgang speichern und schließen");
        List<?> r = fxWait(() -> { List<?> l = rows(register, 0); return l.size() < 4 ? null : l; });
        // Newest first: row 0 is the credit, and row 3 is the first sale, whose uuid the credit
        // references.
        CashTransaction credit = (CashTransaction) r.get(0), sale = (CashTransaction) r.get(3);
        assertEquals(sale.uuid, credit.referenceUuid);
        assertEquals(new BigDecimal("-33.43"), credit.totalAmount);
        assertEquals(new BigDecimal("67.00"), credit.cashBalanceNew);
    }

    @Test
    @Order(6)
    void recalculateBalancesFromSequenceNumber()
    {
        // wrong change and balances from no. 2 on are computed again from no. 1 (Spezialfunktionen)
        assertTrue(recalculate("bar_zurueck = 5, bar_bestand_neu = 0 WHERE lfd_nr >= 2").contains("Korrektur"));
        // Number 2 is the invoice payment: 120 received minus 119 due gives 1, replacing the
        // forged 5.
        assertEquals(1.0, stored("bar_zurueck", 2));
        // Number 4 is the credit: 33.43 + 119.00 − 52 − 33.43 = 67.00, replacing the forged 0.
        assertEquals(67.0, stored("bar_bestand_neu", 4));
    }

    /** Verfälscht die Vorgänge (UPDATE ka_vorgaenge SET <code>set</code>) und berechnet die Salden ab Lfd. Nr. 1 neu */
    static String recalculate(String set)
    {
        // The forged values are written through the program's cached database on the Swing thread,
        // with set appended to the statement text.
        onEdt(() -> { Control.Main.getCachedDatabase().runStatement("UPDATE ka_vorgaenge SET " + set); return null; });
        // The recalculation is the first item of the first menu in the register's menu bar; it is
        // fired later because it opens modal prompts.
        javafx.scene.control.MenuItem item = fx(() -> node(register, javafx.scene.control.MenuBar.class, m -> true).getMenus().get(0).getItems().get(0));
        Platform.runLater(item::fire);
        // The first prompt asks for the starting sequence number and gets 1; the text of the
        // completion message is returned.
        answer("ab welcher Lfd. Nr.?", ButtonType.OK, "1");
        return answer("Neu-Berechnung wurde durchgeführt", ButtonType.OK, null);
    }

    static Double stored(String column, int number)
    {
        // Reads one column of the booking with the given sequence number on the Swing thread. It
        // returns null when no row has that number, which test 15 relies on after deleting.
        return onEdt(() -> {
            Control.database.QueryResult q = Control.Main.getCachedDatabase();
            q.setSqlAndExecute("SELECT " + column + " FROM ka_vorgaenge WHERE lfd_nr = " + number);
            return q.next2() ? q.getDoubleValue(column) : null;
        });
    }

    @Test
    @Order(7)
    void journalAndItsPdf() throws Exception
    {
        click(kassen, "Vorgänge");
        Node journal = root("Kassen-Journal");
        // "alle" widens the selection before the list is refreshed.
        click(journal, "alle");
        click(journal, "Aktualisieren");
        // The journal's bookings are in the third TableView of the window; polling continues until
        // three rows have arrived.
        List<?> r = fxWait(() -> { List<?> l = rows(journal, 2); return l.size() < 3 ? null : l; });
        // Listed oldest first: sale, invoice payment, credit. The expected list has no entry for
        // the withdrawal.
        assertEquals(List.of("33.43", "119.00", "-33.43"), r.stream().map(t -> ((CashTransaction) t).totalAmount.toString()).toList());
        click(journal, "Liste als PDF erstellen / drucken");
        Path pdf = Path.of(AppConfig.getPrintDirPath(), "Kassen-Vorgänge.pdf");
        fxWait(() -> Files.exists(pdf));
        // Commas become points so that amounts compare regardless of the number format.
        String text = pdfText(pdf).replace(',', '.');
        assertTrue(text.contains("33.43") && text.contains("119.00") && text.contains("-33.43"), text);
        // The invoice contact's address appears, and no field is printed as "null".
        assertTrue(text.contains("Lindenweg 7") && !text.contains("null"), text);
        click(journal, "Abbrechen");
    }

    /**
     * Opens the evaluation, selects the test register, includes invoices and starts it, then waits
     * until a table has rows; the root is returned for the PDF and CSV tests.
     */
    static Node evaluation()
    {
        click(kassen, "Auswertung /\nExport");
        Node eval = root("Kasse Auswertung"); // ohne "Datum von": alle Vorgänge bis heute
        // Toggles are found by their exact text, the invoice toggle including its line break.
        click(eval, "Kasse TEST");
        click(eval, "Rechnungen\neinbeziehen");
        click(eval, "Auswertung starten");
        fxWait(() -> node(eval, TableView.class, t -> !t.getItems().isEmpty()));
        return eval;
    }

    @Test
    @Order(8)
    void evaluationPerDayAndRateAsPdf() throws Exception
    {
        Node eval = evaluation();
        click(eval, "PDF erstellen / drucken");
        Path pdf = Path.of(AppConfig.getPrintDirPath(), "Kasse Auswertung.pdf");
        // The test waits for the PDF file itself to appear in the print directory before reading
        // it.
        fxWait(() -> Files.exists(pdf));
        // Verkauf und Gutschrift heben sich auf, es bleibt die Rechnung: 100,00 netto + 19,00 USt. = 119,00
        String text = pdfText(pdf).replace(',', '.');
        assertTrue(text.contains("119.00") && text.contains("100.00") && text.contains("19.00"), text);
        click(eval, "Schließen");
    }

    @Test
    @Order(9)
    void receiptPdf() throws Exception
    {
        // The last row of the newest-first table is the oldest booking, the first sale.
        fx(() -> { TableView<?> t = node(register, TableView.class, x -> true); t.getSelectionModel().selectLast(); return null; });
        click(register, "PDF erstellen");
        // The first file in the print directory whose name ends in "1.pdf" is taken; a listing
        // error yields null, so polling goes on.
        Path pdf = fxWait(() -> { try (var l = Files.list(Path.of(AppConfig.getPrintDirPath()))) { return l.filter(f -> f.toString().endsWith("1.pdf")).findFirst().orElse(null); } catch (Exception e) { return null; } });
        String text = pdfText(pdf).replace(',', '.');
        // Expected receipt lines for the first sale. The first is position A-1: 2 × 11.90 = 23.80
        // at 19 %. Next comes the 7 % rate, with net 9.00 + tax 0.63 = gross 9.63, and then the 19
        // % rate, with 20.00 + 3.80 = 23.80. The last two are the total due and the change.
        for (String line : new String[] { "A-1 Kaffee 2 11.90 19 %23.80", "7 %9.000.639.63", "19 %20.003.8023.80", "zu zahlen33.43", "Bar zurück16.57" })
            assertTrue(text.contains(line), text);
    }

    @Test
    @Order(10)
    void regularRegisterNeedsTheModuleLicence()
    {
        click(kassen, "Kassen verwalten");
        Node manage = root("Kassen verwalten");
        click(manage, "Kasse anlegen");
        Node options = root("Kasse anlegen");
        // The option is a button whose graphic holds a label with the text "Reguläre Kasse", so it
        // is searched through its graphic rather than its own text.
        ButtonBase regular = fxWait(() -> node(options, ButtonBase.class, b -> b.getGraphic() != null
                && node(b.getGraphic(), Label.class, l -> "Reguläre Kasse".equals(l.getText())) != null));
        Platform.runLater(regular::fire);
        // Without the module licence, creating a regular register is refused, and the message
        // mentions the test register.
        assertTrue(answer("Reguläre Kassen können nur mit einer Lizenz", ButtonType.OK, null).contains("Test-Kasse"));
        // Only the test register remains stored.
        assertEquals(1, (int) onEdt(() -> CashRegister.loadAll(new Status()).size()));
        click(manage, "OK");
    }

    @Test
    @Order(11)
    void evaluationAsCsv() throws Exception
    {
        Node eval = evaluation();
        click(eval, "Export CSV");
        Node options = root("CSV-Export");
        Path csv = Path.of(AppConfig.getPrintDirPath(), "Auswertung.csv");
        // The target path goes straight into the text control inside the PathSelector, without its
        // chooser.
        fx(() -> { node(node(options, PathSelector.class, p -> true), TextInputControl.class, t -> true).setText(csv.toString()); return null; });
        click(options, "Exportieren");
        // One data row is exported.
        assertTrue(answer("Der Export wurde abgeschlossen", ButtonType.OK, null).contains("1 Zeilen"));
        // USt. 19 % und Gesamt je Netto;Steuer;Brutto: es bleibt die Rechnung
        String line = Files.readAllLines(csv).get(1).replace(',', '.');
        // The pattern wants net;tax;gross for the 19 % rate and, after optional columns, the same
        // three totals. Trailing decimals are optional, so 100, 100.0 and 100.00 all pass.
        assertTrue(line.matches(".*;100(\\.0+)?;19(\\.0+)?;119(\\.0+)?;(.*;)?100(\\.0+)?;19(\\.0+)?;119(\\.0+)?"), line);
        click(eval, "Schließen");
    }

    @Test
    @Order(12)
    void depositWithOldAndNewBalance()
    {
        click(register, "Bar-Einlage");
        Node count = root("Bar-Einlage");
        type(count, "Betrag Bar-Einlage", "33");
        // Before OK the dialog shows the old balance 67.00 and the new balance 67.00 + 33 = 100.00
        // as labels; "" + guards against labels whose text is null.
        fxWait(() -> node(count, Label.class, l -> ("" + l.getText()).matches("67[.,]00")) != null && node(count, Label.class, l -> ("" + l.getText()).matches("100[.,]00")) != null);
        click(count, "OK");
        CashTransaction t = (CashTransaction) fxWait(() -> { List<?> r = rows(register, 0); return r.size() < 5 ? null : r.get(0); });
        assertEquals(new BigDecimal("67.00"), t.cashBalanceOld);
        assertEquals(new BigDecimal("100.00"), t.cashBalanceNew);
    }

    /** Verkauft <code>nr</code> (Variante <code>variant</code>) bis zum Abschluss */
    static Node sell(String nr, String variant)
    {
        // Types the article number to start the lookup; for an article with variants a chooser
        // opens first.
        click(register, "Neuer Kassiervorgang");
        Node sale = root("Kasse: Positionen erfassen");
        type(sale, "Artikel-Nr.\noder EAN", nr);
        if (variant != null)
        {
            Node choose = root("Artikel-Variante wählen");
            // The variant is selected in the list by its name field; get() fails if no variant has
            // that name.
            fx(() -> { ListView l = node(choose, ListView.class, x -> true); l.getSelectionModel().select(l.getItems().stream().filter(v -> variant.equals(((ArticleVariant) v).name)).findFirst().get()); return null; });
            click(choose, "Auswählen");
        }
        // Waits until the article has been loaded into the number field, then adds one position
        // without typing a quantity.
        fxWait(() -> nr.equals(field(sale, "Artikel-Nr.").getText()));
        click(sale, "Position hinzufügen");
        click(sale, "Kassier-Vorgang abschließen");
        return root("Kasse: Vorgang abschließen");
    }

    @Test
    @Order(13)
    void variantSaleWithMixedAndNonCashPayment()
    {
        // C-3 at 20.00 plus the variant's 2 gives 22.00.
        Node checkout = sell("C-3", "rot");
        assertEquals("22.00", fx(() -> field(checkout, "zu zahlen").getText().replace(",", ".")));
        // With mixed payment, 10 cash + 15 non-cash = 25 received, and the change is 25 − 22 =
        // 3.00.
        click(checkout, "gemischt");
        type(checkout, "Bar erhalten", "10");
        type(checkout, "Unbar erhalten", "15");
        fxWait(() -> "3.00".equals(field(checkout, "Bar zurück").getText().replace(',', '.')));
        click(checkout, "Kassier-Vorgang speichern und schließen");
        CashTransaction mixed = (CashTransaction) fxWait(() -> { List<?> r = rows(register, 0); return r.size() < 6 ? null : r.get(0); });
        // The position text joins the article name and the variant name.
        assertEquals("Hemd rot", ((newmod.kasse.cashdesk.SalesPosition) mixed.getItems().get(0)).description);
        assertEquals(new BigDecimal("15.00"), mixed.nonCashReceived);
        // Only the cash part moves the balance: 100.00 + 10 − 3 = 107.00.
        assertEquals(new BigDecimal("107.00"), mixed.cashBalanceNew);
        // The variant stock drops from 4 to 3.
        assertEquals(3.0, onEdt(() -> ArticleVariant.findById(32).stock.doubleValue()));

        // A second sale, of A-1, paid entirely non-cash.
        Node nonCash = sell("A-1", null);
        click(nonCash, "Unbar");
        type(nonCash, "Zahlungsart", "EC-Karte");
        click(nonCash, "Kassier-Vorgang speichern und schließen");
        CashTransaction t = (CashTransaction) fxWait(() -> { List<?> r = rows(register, 0); return r.size() < 7 ? null : r.get(0); });
        assertEquals(CashTransaction.paymentNonCash, t.paymentMode);
        // No cash is recorded, the whole 11.90 counts as non-cash, and the balance stays at
        // 107.00.
        assertNull(t.cashReceived);
        assertEquals(new BigDecimal("11.90"), t.nonCashReceived);
        assertEquals(new BigDecimal("107.00"), t.cashBalanceNew);

        // recalculated from no. 1 over the non-cash sale: it adds no cash
        recalculate("bar_bestand_neu = 0 WHERE lfd_nr >= 6");
        // Numbers 6 and 7 were set to 0; recalculating from number 1 restores 107.00 for both.
        assertEquals(107.0, stored("bar_bestand_neu", 7));
    }

    /**
     * Opens register management and waits until its table lists the registers.
     */
    static Node manage()
    {
        click(kassen, "Kassen verwalten");
        Node manage = root("Kassen verwalten");
        fxWait(() -> node(manage, TableView.class, t -> !t.getItems().isEmpty()));
        return manage;
    }

    /**
     * Selects the first register and sends a synthetic double click (click count 2) to the table
     * to open the edit dialog; this runs later because that dialog is modal.
     */
    static Node edit(Node manage)
    {
        Platform.runLater(() -> {
            TableView<?> t = node(manage, TableView.class, x -> true);
            t.getSelectionModel().select(0);
            t.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2, false, false, false, false, true, false, false, true, false, false, null));
        });
        return root("Kasse bearbeiten");
    }

    @Test
    @Order(14)
    void editTextsAndLogo() throws Exception
    {
        // A one-byte file named logo.pdf serves as the logo; only its path is checked afterwards.
        Path logo = Files.write(Path.of(AppConfig.getPrintDirPath(), "logo.pdf"), new byte[] { 1 });
        Node manage = manage(), edit = edit(manage);
        type(edit, "Bon-Text\noben", "Laden Anna Meier\nUSt.-ID DE123");
        type(edit, "Bon-Text\nunten", "Danke!");
        fx(() -> { node(node(edit, PathSelector.class, p -> true), TextInputControl.class, t -> true).setText(logo.toString()); return null; });
        click(edit, "OK");
        // The first stored register is reloaded until the bottom text has arrived. header1 holds
        // the top text, header2 the bottom text and logoPdf the chosen path.
        CashRegister reg = fxWait(() -> { var r = (CashRegister) onEdt(() -> CashRegister.loadAll(new Status()).get(0)); return "Danke!".equals(r.header2) ? r : null; });
        assertEquals("Laden Anna Meier\nUSt.-ID DE123", reg.header1);
        assertEquals(logo, reg.logoPdf);
        click(manage, "OK");
    }

    @Test
    @Order(15)
    void deleteTestBookingsAndRegisters()
    {
        Node manage = manage(), edit = edit(manage);
        // Confirming removes all bookings of the test register, and the success message is closed.
        click(edit, "Alle Test-Buchungen löschen");
        answer("Test-Buchungen löschen?", ButtonType.OK, null);
        answer("Test-Buchungen wurden gelöscht", ButtonType.OK, null);
        // No booking with number 1 remains.
        assertNull(stored("lfd_nr", 1));
        click(edit, "Abbrechen");
        click(manage, "OK");
        // die Test-Kasse hat keine Vorgänge mehr und wird gelöscht
        Node m = manage();
        fx(() -> { node(m, TableView.class, x -> true).getSelectionModel().select(0); return null; });
        // With no bookings left, the register itself can be deleted after confirmation.
        click(m, "Kasse löschen");
        answer("Kasse wirklich löschen?", ButtonType.OK, null);
        answer("Kasse wurde gelöscht", ButtonType.OK, null);
        // The empty items list prints as "[]".
        assertEquals("[]", fx(() -> node(m, TableView.class, x -> true).getItems().toString()));
        click(m, "OK");
    }
}
