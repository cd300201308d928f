/*
 * Runs the ebay module end to end against a local HTTP server that answers Trading API calls from
 * canned XML and records every request it gets. Setup starts the server, passes one account row to
 * prepare, points ebay_url at the server and starts the application. The numbered tests run in
 * order and build on each other: the static sales window, the stored orders and the invoices all
 * carry over from one test to the next. Helpers run each scene-graph probe through TFx.runAndWait
 * and poll for up to 30 seconds; tokenRules has no order and so runs after the numbered tests.
 */
package newmod.ebay.sales;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToolBar;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import i.firebird.FirebirdDbConf;
import newmod.ebay.EbayAccount;
import system.db.Conn;
import system.db.Dbcp;
import system.status.Status;
import system.tools.TCal;
import system.tools.TFx;

/** ebay-Modul: Accounts, Abruf der Verkäufe von einem Trading-API-Server auf diesem Rechner, Detail, Rechnungen, Abschluss. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EbaySalesTest
{
    /**
     * Synchronized because the server's handler thread appends while the test thread reads; each
     * entry is the call name, the app-name header and the request body, joined by spaces.
     */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set in the second test and used by the later tests, so those tests only work when run after
     * it.
     */
    static SalesWindow sales;

    /**
     * UTC instant cut to whole seconds, in ISO-8601 form ending in Z; daysAgo 2 gives the instant
     * exactly two days before now.
     */
    static String time(int daysAgo)
    {
        return Instant.now().minus(daysAgo, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /**
     * The text in more is inserted unescaped just before the closing tag, so callers can add
     * Variation or ShippingDetails elements.
     */
    static String tx(String id, String item, String title, int qty, String price, String more)
    {
        return "<Transaction><Buyer><Email>kunde@example.org</Email><UserFirstName>Eva</UserFirstName><UserLastName>Roth</UserLastName>"
                + "<VATStatus>NoVATTax</VATStatus></Buyer><Item><ItemID>" + item + "</ItemID><Title>" + title + "</Title></Item>"
                + "<QuantityPurchased>" + qty + "</QuantityPurchased><TransactionID>" + id + "</TransactionID>"
                + "<TransactionPrice currencyID=\"EUR\">" + price + "</TransactionPrice><TransactionSiteID>Germany</TransactionSiteID>"
                + more + "</Transaction>";
    }

    /**
     * Creation, payment and last-modified times all share one timestamp, and AmountPaid always
     * equals Total; checkout fills CheckoutStatus/Status.
     */
    static String order(String id, int daysAgo, String checkout, String total, String shipping, String transactions)
    {
        return "<Order><OrderID>" + id + "</OrderID><OrderStatus>Completed</OrderStatus><BuyerUserID>eva_r</BuyerUserID>"
                + "<CreatedTime>" + time(daysAgo) + "</CreatedTime><PaidTime>" + time(daysAgo) + "</PaidTime>"
                + "<CheckoutStatus><eBayPaymentStatus>NoPaymentFailure</eBayPaymentStatus><LastModifiedTime>" + time(daysAgo)
                + "</LastModifiedTime><PaymentMethod>PayPal</PaymentMethod><Status>" + checkout + "</Status></CheckoutStatus>"
                + "<ShippingAddress><Name>Eva Roth</Name><Street1>Hafenstr. 2</Street1><CityName>Hamburg</CityName>"
                + "<PostalCode>20457</PostalCode><Country>DE</Country></ShippingAddress><ShippingServiceSelected>"
                + "<ShippingService>DE_DHLPaket</ShippingService><ShippingServiceCost currencyID=\"EUR\">" + shipping
                + "</ShippingServiceCost></ShippingServiceSelected><Total currencyID=\"EUR\">" + total + "</Total>"
                + "<AmountPaid currencyID=\"EUR\">" + total + "</AmountPaid><TransactionArray>" + transactions
                + "</TransactionArray></Order>";
    }

    /**
     * One transaction: 19.99 plus 4.90 shipping gives the total of 24.89 that the invoice test
     * expects.
     */
    static final String ORDER_A = order("ORD-A", 2, "Complete", "24.89", "4.90", tx("T-1", "110", "Tasse blau", 1, "19.99", ""));
    /**
     * Two transactions, 2 × 5.00 + 12.50 = 22.50 with no shipping; T-2 carries a variation, and
     * T-3 carries a sales record number and tracking details.
     */
    static final String ORDER_B = order("ORD-B", 1, "Incomplete", "22.50", "0.0",
            tx("T-2", "120", "Teller", 2, "5.00", "<Variation><VariationSpecifics><NameValueList><Name>Farbe</Name><Value>rot</Value>"
                    + "</NameValueList></VariationSpecifics></Variation>")
            + tx("T-3", "130", "Schale", 1, "12.50", "<ShippingDetails><SellingManagerSalesRecordNumber>77</SellingManagerSalesRecordNumber>"
                    + "<ShipmentTrackingDetails><ShippingCarrierUsed>DHL</ShippingCarrierUsed><ShipmentTrackingNumber>JJD1"
                    + "</ShipmentTrackingNumber></ShipmentTrackingDetails></ShippingDetails>"));

    /** Antwort des Trading-API-Servers auf einen Aufruf */
    static String answer(String call, String body)
    {
        // Every answer except the failing one starts with a current Timestamp and Ack Success.
        String ok = "<Timestamp>" + time(0) + "</Timestamp><Ack>Success</Ack>";
        switch (call)
        {
            case "GetOrders":
                // Only a date-range request for page 1 gets HasMoreOrders true and ORDER_A. Page
                // 2, and any lookup by OrderID, gets ORDER_B with false. So each full fetch takes
                // two pages, and a single fetch by ID always returns ORDER_B.
                boolean more = !body.contains("<OrderID>") && body.contains("<PageNumber>1</PageNumber>");
                return ok + "<HasMoreOrders>" + more + "</HasMoreOrders><OrderArray>" + (more ? ORDER_A : ORDER_B) + "</OrderArray>";
            case "GetUser":
                // The second test expects this registration address, not the order's shipping
                // address, in the buyer columns.
                return ok + "<User><RegistrationAddress><Street>Lindenweg 5</Street><CityName>Berlin</CityName><PostalCode>10115</PostalCode>"
                        + "<Country>DE</Country></RegistrationAddress></User>";
            case "GetSessionID":
                return ok + "<SessionID>SID-1</SessionID>";
            // The edit window shows the expiry date returned here in its "gültig bis" label.
            case "FetchToken":
                return ok + "<eBayAuthToken>TOKEN-NEW</eBayAuthToken><HardExpirationTime>2028-06-01T12:00:00.000Z</HardExpirationTime>";
            // This answer always fails, so the connection test reports the LongMessage as the
            // dialog text.
            case "GeteBayOfficialTime":
                return "<Ack>Failure</Ack><Errors><ShortMessage>Token</ShortMessage><LongMessage>Das Token ist ungültig.</LongMessage></Errors>";
            // Calls with no branch of their own, such as CompleteSale, get a bare success.
            default:
                return ok;
        }
    }

    @BeforeAll
    static void start() throws Exception
    {
        // Port 0 makes the system pick a free port on the loopback address; the actual port is
        // read back when the setting is written.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each answer is wrapped in an element named after the call plus "Response", in the
        // eBLBaseComponents namespace. It is sent as status 200 with its exact byte length, and
        // the exchange is then closed.
        server.createContext("/ws", exchange -> {
            String call = exchange.getRequestHeaders().getFirst("X-EBAY-API-CALL-NAME");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(call + " " + exchange.getRequestHeaders().getFirst("X-EBAY-API-APP-NAME") + " " + body);
            byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + call + "Response xmlns=\"urn:ebay:apis:eBLBaseComponents\">"
                    + answer(call, body) + "</" + call + "Response>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // The account row passed here has the token TOKEN-1 and an expiry one year ahead; the
        // first fetch in the second test expects that token in its request.
        Path root = prepare("INSERT INTO ebay_accounts (uuid, account_name, token, token_expires, sandbox, user_id) VALUES "
                + "('00000000-0000-0000-0000-000000000001', 'Shop', 'TOKEN-1', DATEADD(1 YEAR TO CURRENT_TIMESTAMP), 0, 'seller1')");
        // start.ini is replaced with only this line before startDemo runs, so the setting is there
        // when the application starts.
        Files.writeString(root.resolve("app/start.ini"), "ebay_url=http://127.0.0.1:" + server.getAddress().getPort() + "/ws\n");
        startDemo();
    }

    // ---------------------------------------------------------------- JavaFX helpers

    static <T> T fx(Callable<T> task)
    {
        // Returns whatever the task returns; the helpers below read the scene graph through this
        // method or through waitFx.
        return TFx.runAndWait(task);
    }

    /** Wartet im Test-Thread (nicht im EDT, der mit dem FX-Thread zusammenarbeitet) auf ein Ergebnis der Abfrage im FX-Thread */
    static <T> T waitFx(Callable<T> probe)
    {
        // Runs the probe again every 100 ms for up to 30 seconds. A result of null or
        // Boolean.FALSE means not ready yet; any other value, such as a node or TRUE, ends the
        // wait. A timeout fails the test with an AssertionError.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; )
        {
            T value = fx(probe);
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Depth-first search that returns the first match in child order, or null. Toolbar items and
     * tab contents are added so they are searched even when the control's children list does not
     * hold them; a null tab content matches nothing.
     */
    static <T extends Node> T node(Parent root, Class<T> type, Predicate<T> match)
    {
        List<Node> children = new ArrayList<>(root.getChildrenUnmodifiable());
        if (root instanceof ToolBar) children.addAll(((ToolBar) root).getItems());
        if (root instanceof TabPane) ((TabPane) root).getTabs().forEach(t -> children.add(t.getContent()));
        for (Node n : children)
        {
            if (type.isInstance(n) && match.test(type.cast(n))) return type.cast(n);
            if (n instanceof Parent)
            {
                T found = node((Parent) n, type, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Takes the root of the first showing window that matches, and waits for one to appear.
     */
    static Parent window(Predicate<Window> match)
    {
        return waitFx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && match.test(w))
                .map(w -> w.getScene().getRoot()).findFirst().orElse(null));
    }

    /**
     * The title must match exactly.
     */
    static Parent stage(String title)
    {
        return window(w -> w instanceof Stage && title.equals(((Stage) w).getTitle()));
    }

    /** Offene Meldung bzw. Rückfrage, deren Überschrift so beginnt */
    static DialogPane dialog(String header)
    {
        // String.valueOf turns a null header into the text "null" instead of failing, so windows
        // with no header are simply passed over.
        return (DialogPane) window(w -> w.getScene().getRoot() instanceof DialogPane
                && String.valueOf(((DialogPane) w.getScene().getRoot()).getHeaderText()).startsWith(header));
    }

    static void click(Parent root, String text)
    {
        // The text must match exactly, including the \n in two-line labels. The button is fired
        // through runLater without waiting, so the test thread is not held while the action or a
        // dialog it opens runs; the next dialog call then waits for that dialog.
        ButtonBase b = waitFx(() -> node(root, ButtonBase.class, x -> text.equals(x.getText())));
        Platform.runLater(b::fire);
    }

    static void menu(String text)
    {
        // Only the first menu of the first MenuBar in the sales window is searched; get() throws
        // when no item has the text.
        MenuItem item = fx(() -> node(sales.getScene().getRoot(), MenuBar.class, m -> true).getMenus().get(0).getItems()
                .stream().filter(i -> text.equals(i.getText())).findFirst().get());
        Platform.runLater(item::fire);
    }

    static void selectOrder(String orderId)
    {
        fx(() -> {
            // Rows are maps keyed by column name. Every row whose order_id matches is selected;
            // when none matches, the selection stays empty.
            TableView<LinkedHashMap<String, Object>> table = node(sales.getScene().getRoot(), TableView.class, t -> true);
            table.getSelectionModel().clearSelection();
            table.getItems().stream().filter(r -> orderId.equals(r.get("order_id"))).forEach(r -> table.getSelectionModel().select(r));
            return null;
        });
    }

    static String q(String sql)
    {
        // Opens a new connection for each query and closes it in finally. The query must name its
        // result column V. Only the first row is read, and null is returned when there are no
        // rows; a failed query fails the assertion, with the SQL as its message.
        Conn con = Dbcp.getCon(FirebirdDbConf.class, new Status());
        try
        {
            assertTrue(con.execQuery(sql, new Status()), sql);
            return con.next() ? con.resString("V") : null;
        }
        finally
        {
            con.close();
        }
    }

    static String lastRequest(String call)
    {
        // The lock keeps the handler thread from adding entries during the index walk. The search
        // runs newest first, and the trailing space keeps a call name from matching a longer name
        // that starts with it.
        synchronized (requests)
        {
            for (int i = requests.size() - 1; i >= 0; i--) if (requests.get(i).startsWith(call + " ")) return requests.get(i);
        }
        return null;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    @Order(1)
    void accountSignInAndFailedConnectionTest()
    {
        // das Modul-Fenster aus dem Hauptmenü: ohne Modul-Lizenz der Lizenz-Hinweis, keine Verkäufe
        JMenuItem item = onEdt(() -> find(app.ui.WaitCursor.getMainFrame().getJMenuBar().getMenu(1), JMenuItem.class,
                i -> "ebay-Modul".equals(i.getText())));
        // The item was taken from the second menu of the main frame's menu bar; the click must run
        // on the Swing event thread.
        onEdt(() -> { item.doClick(); return null; });
        EbayModuleWindow window = waitFor(() -> find(app.ui.WaitCursor.getMainFrame().getContentPane(), EbayModuleWindow.class,
                EbayModuleWindow::isVisible));
        // The JavaFX scene of the embedded panel is set later, so this waits until getScene is no
        // longer null.
        Parent pane = waitFx(() -> window.jfxPanel.getScene() == null ? null : window.jfxPanel.getScene().getRoot());
        assertTrue(pane instanceof EbayModulePane);
        assertNotNull(waitFx(() -> node(pane, Labeled.class, l -> "kostenpflichtige Lizenz aktivieren".equals(l.getText()))));
        assertFalse(fx(() -> node(pane, ButtonBase.class, b -> "Verkäufe".equals(b.getText())).isVisible()));

        // neuer Account: Session-ID, Bestätigung im Browser, Token; der Verbindungstest schlägt fehl
        boolean[] saved = new boolean[1];
        // A lambda cannot assign a local variable, so open's result goes into this one-element
        // array; the end of the test waits for it to become true.
        Platform.runLater(() -> saved[0] = new AccountEditStage().open(new EbayAccount()));
        Parent edit = stage("ebay-Account bearbeiten");
        fx(() -> {
            node(edit, TextField.class, f -> true).setText("Zweitshop");
            // Order matters: once the first field holds the name it is no longer empty, so the
            // second lookup finds the next empty field for the user ID.
            node(edit, TextField.class, f -> f.getText() == null || f.getText().isEmpty()).setText("seller2");
            return null;
        });
        click(edit, "Anmelde-Token erstellen");
        click(dialog("Im folgenden Schritt"), "Weiter");
        click(dialog("Führen Sie den Login"), "Anmeldung im Browser war erfolgreich");
        click(dialog("ebay-Anmeldung erfolgreich abgeschlossen"), "OK");
        // The session request must carry the configured RuName, and the token request must carry
        // the configured app name in its header and the session ID returned by GetSessionID.
        assertTrue(lastRequest("GetSessionID").contains("<RuName>YOUR_PRODUCTION_RU_NAME</RuName>"));
        assertTrue(lastRequest("FetchToken").startsWith("FetchToken YOUR_PRODUCTION_APP_ID ")
                && lastRequest("FetchToken").contains("<SessionID>SID-1</SessionID>"));
        // The expiry sent by FetchToken appears in the edit window, formatted as day.month.year.
        assertTrue(waitFx(() -> node(edit, Labeled.class, l -> l.getText().startsWith("gültig bis 01.06.2028")) != null));

        click(edit, "Anmeldung testen");
        DialogPane failed = dialog("Verbindungstest fehlgeschlagen");
        // The dialog shows the LongMessage from the failed GeteBayOfficialTime answer, and that
        // call used the newly fetched token.
        assertEquals("Das Token ist ungültig.", fx(failed::getContentText));
        assertTrue(lastRequest("GeteBayOfficialTime").contains("<eBayAuthToken>TOKEN-NEW</eBayAuthToken>"));
        click(failed, "OK");
        click(edit, "OK");
        waitFor(() -> saved[0]);
        // After OK, the account is stored with its name, user ID and the new token.
        assertEquals("Zweitshop seller2 TOKEN-NEW", q("SELECT account_name || ' ' || user_id || ' ' || token AS v FROM ebay_accounts"
                + " WHERE account_name = 'Zweitshop'"));
    }

    @Test
    @Order(2)
    void fetchSalesBuyerAddressesSingleOrderAndDelete()
    {
        // The window is created on the FX thread and kept in the static field for the later tests.
        Platform.runLater(() -> { sales = new SalesWindow(); sales.open(null); });
        Parent root = stage("Verkäufe bei ebay");

        // erster Abruf ab einem Verkaufsdatum, seitenweise
        click(root, "neue Daten von\nebay abrufen");
        // With no stored orders, the module asks for a start date; seven days back is entered
        // through TCal's date format.
        DialogPane since = dialog("Bislang sind noch keine abgerufenen Bestellungen vorhanden.");
        fx(() -> { node(since, TextField.class, f -> true).setText(TCal.toString(LocalDate.now().minusDays(7))); return null; });
        click(since, "OK");
        click(dialog("Abruf der Bestellungen und Statusänderungen abgeschlossen"), "OK");
        // The last GetOrders is page 2, because the server answered page 1 with HasMoreOrders
        // true.
        String first = lastRequest("GetOrders");
        assertTrue(first.contains("<eBayAuthToken>TOKEN-1</eBayAuthToken>") && first.contains("<CreateTimeFrom>")
                && first.contains("<PageNumber>2</PageNumber>") && first.contains("<OrderRole>Seller</OrderRole>"), first);
        // Two orders and three transactions: ORD-A has one transaction, ORD-B has two.
        assertEquals("2 3", q("SELECT (SELECT COUNT(*) FROM ebay_orders) || ' ' || (SELECT COUNT(*) FROM ebay_transactions) AS v"
                + " FROM RDB$DATABASE"));
        // The street and city come from the GetUser registration address, not from the shipping
        // address. Checkout status and payment method are stored as COMPLETE and PAY_PAL.
        assertEquals("Roth Eva Lindenweg 5 10115 Berlin COMPLETE PAY_PAL 24.89", q("SELECT buyer_last_name || ' ' || buyer_first_name"
                + " || ' ' || buyer_street || ' ' || buyer_postal_code || ' ' || buyer_city_name || ' ' || checkout_status || ' '"
                + " || payment_method || ' ' || total AS v FROM ebay_orders WHERE order_id = 'ORD-A'"));
        // The variation is stored as "Name: Value"; line breaks are removed from the joined text
        // before it is compared.
        assertEquals("Farbe: rot|77 DHL JJD1", q("SELECT (SELECT variation FROM ebay_transactions WHERE transaction_id = 'T-2') || '|'"
                + " || selling_manager_sales_record || ' ' || shipping_carrier_used || ' ' || shipping_tracking_number AS v"
                + " FROM ebay_transactions WHERE transaction_id = 'T-3'").replace("\n", ""));
        // The table lists both fetched orders.
        assertEquals(2, fx(() -> node(root, TableView.class, t -> true).getItems().size()));

        // weitere Abrufe ab der letzten Änderung, ohne Dubletten
        click(root, "neue Daten von\nebay abrufen");
        click(dialog("Abruf der Bestellungen und Statusänderungen abgeschlossen"), "OK");
        String next = lastRequest("GetOrders");
        // A later fetch filters by modification time instead of creation time. The server returns
        // the same two orders again, so the count stays at 2.
        assertTrue(next.contains("<ModTimeFrom>") && !next.contains("<CreateTimeFrom>"), next);
        assertEquals("2", q("SELECT COUNT(*) AS v FROM ebay_orders"));

        // löschen (mit den Transaktionen), einzeln wieder abrufen, Käuferdaten nachladen
        selectOrder("ORD-B");
        menu("Bestellungen löschen");
        // The header counts the selected rows, here only ORD-B.
        click(dialog("1 Datensätze löschen?"), "Löschen");
        // Deleting ORD-B also removes its two transactions, leaving one order and one transaction.
        waitFor(() -> "1 1".equals(q("SELECT (SELECT COUNT(*) FROM ebay_orders) || ' ' || (SELECT COUNT(*) FROM ebay_transactions)"
                + " AS v FROM RDB$DATABASE")));
        menu("einzelne Bestellung abrufen");
        DialogPane single = dialog("ebay-Verkauf abrufen");
        fx(() -> { node(single, TextField.class, f -> true).setText("ORD-B"); return null; });
        click(single, "OK");
        click(dialog("Abruf durchgeführt"), "OK");
        // A fetch by ID sends an OrderIDArray; the server answers with ORDER_B, so the transaction
        // count goes back to 3.
        assertTrue(lastRequest("GetOrders").contains("<OrderIDArray><OrderID>ORD-B</OrderID></OrderIDArray>"));
        assertEquals("3", q("SELECT COUNT(*) AS v FROM ebay_transactions"));
        // The table is reloaded so the fetched ORD-B row can be found and selected again.
        fx(() -> { sales.reload(); return null; });
        selectOrder("ORD-B");
        menu("Käuferdaten (Rechnungsanschrift) abrufen");
        // The buyer data request names the order's BuyerUserID, and the address from the answer
        // fills buyer_street.
        waitFor(() -> "Lindenweg 5".equals(q("SELECT buyer_street AS v FROM ebay_orders WHERE order_id = 'ORD-B'")));
        assertTrue(lastRequest("GetUser").contains("<UserID>eva_r</UserID>"));
    }

    @Test
    @Order(3)
    void orderDetailWithOneTabPerTransaction()
    {
        // The double-click below acts on this selection.
        selectOrder("ORD-B");
        fx(() -> {
            TableView<?> table = node(sales.getScene().getRoot(), TableView.class, t -> true);
            // A primary-button click with a click count of 2 on the table opens the detail window;
            // the event is fired through a separate runLater.
            Platform.runLater(() -> table.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null)));
            return null;
        });
        Parent detail = stage("ebay-Verkauf");
        TabPane tabs = waitFx(() -> node(detail, TabPane.class, t -> true));
        // One Order tab, plus one tab for each of ORD-B's two transactions.
        assertEquals(List.of("Order", "Transaktion 1", "Transaktion 2"), fx(() -> tabs.getTabs().stream().map(Tab::getText).toList()));
        // The order ID field must show ORD-B and must not be editable.
        assertNotNull(fx(() -> node(tabs, TextField.class, f -> "ORD-B".equals(f.getText()) && !f.isEditable())));
        assertNotNull(fx(() -> node(tabs, TextInputControl.class, f -> "Schale".equals(f.getText()))));
        assertNotNull(fx(() -> node(tabs, TextField.class, f -> "JJD1".equals(f.getText()))));
        click(detail, "Schließen");
        // Waits until the detail window is closed before the next test starts.
        waitFx(() -> !detail.getScene().getWindow().isShowing());
    }

    @Test
    @Order(4)
    void invoicesFromAllOrders()
    {
        // With no row selected, the generate dialog is completed with "Alle auswählen".
        fx(() -> { node(sales.getScene().getRoot(), TableView.class, t -> true).getSelectionModel().clearSelection(); return null; });
        click(sales.getScene().getRoot(), "Rechnungen\ngenerieren");
        click(dialog("Rechnungen generieren"), "Alle auswählen");
        click(dialog("Rechnungs-Generierung abgeschlossen"), "OK");
        // ORD-A gets one document with one position, the buyer from the registration address, and
        // a final amount of 24.89 including shipping.
        assertEquals("1 1 Eva Roth Lindenweg 5 24.89", q("SELECT d.TYP || ' ' || (SELECT COUNT(*) FROM R_POSITIONEN p WHERE p.ID_DOKUMENT = d.ID)"
                + " || ' ' || k.VORNAME || ' ' || k.NAME || ' ' || a.STRASSE || ' ' || d.ENDBETRAG AS v FROM R_DOKUMENTE d"
                + " JOIN KONTAKT_PERSON k ON k.ID_KONTAKT = d.ID_KONTAKT JOIN KONTAKT_ADRESSE a ON a.ID = d.ID_ADRESSE WHERE d.ZEICHEN = 'ORD-A'"));
        // ORD-B's document has one position per transaction, and its final amount is 22.50.
        assertEquals("2 22.50", q("SELECT (SELECT COUNT(*) FROM R_POSITIONEN p WHERE p.ID_DOKUMENT = d.ID) || ' ' || d.ENDBETRAG AS v"
                + " FROM R_DOKUMENTE d WHERE d.ZEICHEN = 'ORD-B'"));
        // Three counts that must all be zero: orders without an invoice mark or without a linked
        // document carrying their order ID; transactions without a position in their own order's
        // document; and positions whose article name differs from the transaction title.
        assertEquals("0 0 0", q("SELECT (SELECT COUNT(*) FROM ebay_orders o WHERE o.m_invoice_created IS NULL OR NOT EXISTS"
                + " (SELECT 1 FROM R_DOKUMENTE d WHERE d.ID = o.id_rechnung AND d.ZEICHEN = o.order_id)) || ' ' || (SELECT COUNT(*)"
                + " FROM ebay_transactions t WHERE NOT EXISTS (SELECT 1 FROM R_POSITIONEN p JOIN ebay_orders o ON o.id_rechnung ="
                + " p.ID_DOKUMENT WHERE p.ID = t.id_position AND o.uuid = t.uuid_order)) || ' ' || (SELECT COUNT(*) FROM R_POSITIONEN p"
                + " JOIN ebay_transactions t ON t.id_position = p.ID JOIN R_ARTIKEL r ON r.ID = p.ID_ARTIKEL WHERE r.BEZEICHNUNG <> t.title)"
                + " AS v FROM RDB$DATABASE"));
        // abgeschlossen (bezahlt und abgerechnet) wird ausgeblendet; ein zweiter Lauf erstellt keine weitere Rechnung
        assertEquals(List.of("ORD-B"), fx(() -> node(sales.getScene().getRoot(), TableView.class, t -> true).getItems().stream()
                .map(r -> ((LinkedHashMap<?, ?>) r).get("order_id")).toList()));
        // Run again with all orders selected.
        click(sales.getScene().getRoot(), "Rechnungen\ngenerieren");
        click(dialog("Rechnungen generieren"), "Alle auswählen");
        click(dialog("Rechnungs-Generierung abgeschlossen"), "OK");
        // The second run adds no documents, so there is still one document per order.
        assertEquals("2", q("SELECT COUNT(*) AS v FROM R_DOKUMENTE WHERE ZEICHEN IN ('ORD-A', 'ORD-B')"));
    }

    @Test
    @Order(5)
    void completeSaleMarksTransactionsShipped()
    {
        // Cleared so that only this test's calls are counted.
        requests.clear();
        selectOrder("ORD-B");
        click(sales.getScene().getRoot(), "Bestellung\nabschließen");
        click(dialog("Abschließen der Bestellung beendet"), "OK");
        // One CompleteSale call per transaction of ORD-B, each marked as shipped.
        assertEquals(2, requests.stream().filter(r -> r.startsWith("CompleteSale ") && r.contains("<OrderID>ORD-B</OrderID>")
                && r.contains("<Shipped>true</Shipped>")).count());
        // Both of ORD-B's transactions and only one order, ORD-B, get a shipped time.
        assertEquals("2 1", q("SELECT (SELECT COUNT(*) FROM ebay_transactions WHERE shipped_time IS NOT NULL) || ' ' ||"
                + " (SELECT COUNT(*) FROM ebay_orders WHERE shipped_time IS NOT NULL) AS v FROM RDB$DATABASE"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    void tokenRules()
    {
        // A new account has no token: the check fails, no API context is created, and the first
        // line of the error names the missing token.
        EbayAccount account = new EbayAccount();
        Status missing = new Status();
        assertFalse(account.checkToken(missing));
        assertNull(account.createApiContext(missing));
        assertEquals("ebay-Anmelde-Token fehlt", missing.getErrorString().split("\n")[0]);
        // A token without an expiry time still fails the check.
        account.token = "T";
        Status noExpiry = new Status();
        assertFalse(account.checkToken(noExpiry));
        assertEquals("Ablaufzeitpunkt des ebay-Anmelde-Tokens ist ungültig", noExpiry.getErrorString());
        // abgelaufen: gemeldet, der Token wird aber noch verwendet
        account.tokenExpires = ZonedDateTime.now().minusDays(1);
        Status expired = new Status();
        // An expired token passes the check, but the expiry is still reported in the status.
        assertTrue(account.checkToken(expired));
        assertEquals("ebay-Anmelde-Token ist abgelaufen", expired.getErrorString());
        // die Einstellung ebay_url lenkt die Aufrufe auf diesen Rechner
        assertTrue(account.buildApiContext().getApiServerUrl().startsWith("http://127.0.0.1:"));
    }
}
