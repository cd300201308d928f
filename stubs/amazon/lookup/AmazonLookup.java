/*
 * Runs a local HTTP server that answers product queries from an XML data file. /onca/xml copies
 * the item elements matching ItemLookup or ItemSearch, within the requested SearchIndex, into a
 * response envelope. /bilder/ serves image files located beside the data file, or gives 404.
 */
package amazon.lookup;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in für die Amazon-Produktsuche (Product Advertising API, /onca/xml; die API ist abgeschaltet): beantwortet
 * ItemLookup (IdType ISBN oder EAN, ItemId) und ItemSearch (Keywords: alle Wörter kommen in Titel, Autor oder
 * Interpret vor) im angegebenen SearchIndex aus einer Datendatei (XML: Item-Elemente der API je Suchbereich
 * <code>&lt;Items SearchIndex="..."&gt;</code>, <code>{server}</code> steht für die Adresse des Stand-ins). Die Antwort
 * enthält die passenden Item-Elemente, keine, wenn nichts passt. Cover-Bilder liefert er aus dem Ordner
 * <code>bilder</code> neben der Datendatei.
 * Start: <code>mvn -B -q exec:java -Dexec.mainClass=amazon.lookup.AmazonLookup -Dexec.args="8091 stubs/amazon/lookup/artikel.xml"</code>,
 * dazu in start.ini <code>amazon_url=http://localhost:8091</code>.
 */
public final class AmazonLookup
{
    private final HttpServer server;
    private final Element data;

    public AmazonLookup(int port, Path items) throws Exception
    {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(items.toFile()).getDocumentElement();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/onca/xml", this::answer);
        server.createContext("/bilder/", exchange -> {
            Path image = items.resolveSibling(exchange.getRequestURI().getPath().substring(1));
            send(exchange, Files.isRegularFile(image) ? Files.readAllBytes(image) : null);
        });
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        // Only Operation, SearchIndex, IdType, ItemId and Keywords are read. The access key and
        // request signature that the Amazon service required are not checked.
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : (query == null ? "" : query).split("&"))
        {
            int eq = part.indexOf('=');
            if (eq > 0) params.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String operation = params.getOrDefault("Operation", "");
        List<String> keywords = words(params.get("Keywords"));
        StringWriter found = new StringWriter();
        NodeList groups = data.getElementsByTagName("Items");
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            for (int g = 0; g < groups.getLength(); g++)
            {
                Element group = (Element) groups.item(g);
                if (!group.getAttribute("SearchIndex").equals(params.get("SearchIndex"))) continue;
                for (Node item = group.getFirstChild(); item != null; item = item.getNextSibling())
                {
                    if (!(item instanceof Element)) continue;
                    boolean matches = operation.equals("ItemLookup")
                            ? texts((Element) item, params.getOrDefault("IdType", "ASIN")).contains(params.get("ItemId"))
                            : operation.equals("ItemSearch") && !keywords.isEmpty() && words((Element) item).containsAll(keywords);
                    if (matches) transformer.transform(new DOMSource(item), new StreamResult(found));
                }
            }
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
        System.out.println(operation + " " + params + ": " + (found.getBuffer().length() > 0 ? "gefunden" : "nichts gefunden"));
        // Unlike the Amazon service, the envelope carries only the matching items, with no
        // OperationRequest, Request or TotalResults elements.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + operation + "Response xmlns=\"http://webservices.amazon.com/"
                + "AWSECommerceService/2011-08-01\"><Items>" + found + "</Items></" + operation + "Response>";
        send(exchange, xml.replace("{server}", "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
    }

    /* Die Texte aller Elemente dieses Namens im Item */
    private static List<String> texts(Element item, String name)
    {
        List<String> texts = new ArrayList<>();
        NodeList list = item.getElementsByTagName(name);
        for (int i = 0; i < list.getLength(); i++) texts.add(list.item(i).getTextContent().trim());
        return texts;
    }

    /* Die Wörter von Titel, Autor und Interpret */
    private static List<String> words(Element item)
    {
        List<String> words = new ArrayList<>();
        for (String name : new String[] { "Title", "Author", "Artist", "Creator" })
        {
            for (String text : texts(item, name)) words.addAll(words(text));
        }
        return words;
    }

    private static List<String> words(String text)
    {
        String plain = text == null ? "" : text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        return plain.isEmpty() ? List.of() : Arrays.asList(plain.split(" "));
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException
    {
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            if (bytes != null) out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception
    {
        AmazonLookup lookup = new AmazonLookup(args.length > 0 ? Integer.parseInt(args[0]) : 8091,
                Path.of(args.length > 1 ? args[1] : "stubs/amazon/lookup/artikel.xml"));
        System.out.println("Amazon-Stand-in auf http://localhost:" + lookup.getPort() + "/onca/xml");
    }
}
