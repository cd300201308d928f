package ebay.trading;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in für die eBay Trading API (eBays Server ist hier nicht erreichbar und verlangt ein Entwicklerkonto; kein
 * Nachbau): beantwortet die Aufrufe, die der SDK-Ersatz in stubs/com/ebay/sdk per POST sendet (Name im Kopf
 * X-EBAY-API-CALL-NAME): GetSessionID und FetchToken (die Anmeldung: eine neue Session-ID, dann zu ihr ein neuer Token mit
 * Ablaufzeitpunkt), GeteBayOfficialTime, GetUser (die Anschrift eines Benutzers der Datendatei, ohne UserID die des
 * Verkäufers), GetOrders (die Bestellungen der Datendatei, gefiltert nach OrderIDArray, seitenweise nach Pagination mit
 * HasMoreOrders) und CompleteSale (in die Konsole; Failure für eine unbekannte Bestellung). Jede Antwort trägt Timestamp
 * und Ack; ein unbekannter Aufruf antwortet mit Ack Failure und einer Meldung.
 * Datendatei: Benutzer (User, der erste ist der Verkäufer) und Bestellungen (Order) in der XML-Form der Trading API;
 * <code>{jetzt-N}</code> steht für den Zeitpunkt N Minuten vor dem Start des Stand-ins.
 * Start: <code>mvn -B -q exec:java -Dexec.mainClass=ebay.trading.TradingApi -Dexec.args="8092 stubs/ebay/trading/bestellungen.xml"</code>,
 * dazu in start.ini <code>ebay_url=http://localhost:8092/wsapi</code>.
 */
public final class TradingApi
{
    private final HttpServer server;
    private final Element data;
    /** Ausgegebene, noch nicht gegen einen Token getauschte Session-IDs */
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public TradingApi(int port, Path orders) throws Exception
    {
        Instant start = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        String xml = Pattern.compile("\\{jetzt-(\\d+)\\}").matcher(Files.readString(orders, StandardCharsets.UTF_8))
                .replaceAll(m -> start.minus(Long.parseLong(m.group(1)), ChronoUnit.MINUTES).toString());
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getDocumentElement();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        String call = String.valueOf(exchange.getRequestHeaders().getFirst("X-EBAY-API-CALL-NAME"));
        String result;
        try
        {
            Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement();
            result = "<Ack>Success</Ack>" + result(call, request);
        }
        catch (Exception e)
        {
            System.out.println(call + ": " + e.getMessage());
            result = "<Ack>Failure</Ack><Errors><ShortMessage>" + call + " fehlgeschlagen</ShortMessage><LongMessage>"
                    + e.getMessage() + "</LongMessage><SeverityCode>Error</SeverityCode></Errors>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + call + "Response xmlns=\"urn:ebay:apis:eBLBaseComponents\">"
                + "<Timestamp>" + Instant.now().truncatedTo(ChronoUnit.MILLIS) + "</Timestamp>" + result + "</" + call + "Response>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /* Die Felder der Antwort nach Ack; eine Ausnahme wird zu Ack Failure mit ihrer Meldung */
    private String result(String call, Element request) throws Exception
    {
        switch (call)
        {
            case "GetSessionID":
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                return "<SessionID>" + session + "</SessionID>";
            case "FetchToken":
                if (!sessions.remove(text(request, "SessionID")))
                    throw new IllegalArgumentException("Die Session-ID ist ungültig oder wurde schon verwendet.");
                return "<eBayAuthToken>AgAAAA**" + UUID.randomUUID() + "</eBayAuthToken><HardExpirationTime>"
                        + ZonedDateTime.now(ZoneOffset.UTC).plusMonths(18).truncatedTo(ChronoUnit.SECONDS).toInstant() + "</HardExpirationTime>";
            case "GeteBayOfficialTime":
                return "";
            case "GetUser":
                String userId = text(request, "UserID");
                for (Element user : elements("User"))
                {
                    if (userId == null || userId.equals(text(user, "UserID"))) return xml(List.of(user));
                }
                throw new IllegalArgumentException("Der Benutzer " + userId + " ist unbekannt.");
            case "GetOrders":
                List<String> ids = new ArrayList<>();
                NodeList requested = request.getElementsByTagName("OrderID");
                for (int i = 0; i < requested.getLength(); i++) ids.add(requested.item(i).getTextContent().trim());
                List<Element> orders = new ArrayList<>();
                for (Element order : elements("Order"))
                {
                    if (ids.isEmpty() || ids.contains(text(order, "OrderID"))) orders.add(order);
                }
                String entries = text(request, "EntriesPerPage"), page = text(request, "PageNumber");
                int size = entries == null ? 100 : Integer.parseInt(entries);
                int from = Math.min(orders.size(), (page == null ? 0 : Integer.parseInt(page) - 1) * size);
                int to = Math.min(orders.size(), from + size);
                return "<HasMoreOrders>" + (to < orders.size()) + "</HasMoreOrders><OrderArray>" + xml(orders.subList(from, to))
                        + "</OrderArray>";
            case "CompleteSale":
                String orderId = text(request, "OrderID");
                for (Element order : elements("Order"))
                {
                    if (text(order, "OrderID").equals(orderId))
                    {
                        System.out.println("CompleteSale: Bestellung " + orderId + ", Artikel " + text(request, "ItemID")
                                + ", Transaktion " + text(request, "TransactionID") + ", versandt: " + text(request, "Shipped"));
                        return "";
                    }
                }
                throw new IllegalArgumentException("Die Bestellung " + orderId + " ist unbekannt.");
            default:
                throw new IllegalArgumentException("Der Aufruf " + call + " wird nicht unterstützt.");
        }
    }

    /* Die Elemente dieses Namens in der Datendatei */
    private List<Element> elements(String name)
    {
        List<Element> list = new ArrayList<>();
        NodeList nodes = data.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }

    /* Text des ersten Elements dieses Namens, null ohne es */
    private static String text(Element parent, String name)
    {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    private static String xml(List<Element> elements) throws Exception
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        for (Element element : elements) transformer.transform(new DOMSource(element), new StreamResult(out));
        return out.toString();
    }

    public static void main(String[] args) throws Exception
    {
        TradingApi api = new TradingApi(args.length > 0 ? Integer.parseInt(args[0]) : 8092,
                Path.of(args.length > 1 ? args[1] : "stubs/ebay/trading/bestellungen.xml"));
        System.out.println("Trading-API-Stand-in auf http://localhost:" + api.getPort() + "/wsapi");
    }
}
