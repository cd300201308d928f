package epos.printer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in für einen Epson-Bondrucker mit ePOS-Print (ein Gerät, kein Nachbau): nimmt unter
 * /cgi-bin/epos/service.cgi das SOAP-Dokument an, schreibt, was er drucken würde (die Elemente text, barcode
 * und cut des epos-print-Dokuments), in seine Konsole und antwortet mit dem response-Element im
 * ePOS-Print-Namensraum: success="true", wenn der Body ein epos-print-Dokument enthielt, sonst "false".
 * Start: <code>mvn -B -q exec:java -Dexec.mainClass=epos.printer.EposPrinter -Dexec.args="8090"</code>,
 * dazu für <code>Control.EPosPrinterExample</code>
 * <code>-Depos_url="http://localhost:8090/cgi-bin/epos/service.cgi?devid=local_printer&amp;timeout=1000"</code>.
 */
public final class EposPrinter
{
    private static final String EPOS_NAMESPACE = "http://www.epson-pos.com/schemas/2011/03/epos-print";

    /** Gedruckte Zeilen, wie in der Konsole */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    public EposPrinter(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/cgi-bin/epos/service.cgi", this::answer);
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
        boolean success = false;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList documents = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()))
                    .getElementsByTagNameNS(EPOS_NAMESPACE, "epos-print");
            success = documents.getLength() > 0;
            for (Node node = success ? documents.item(0).getFirstChild() : null; node != null; node = node.getNextSibling())
            {
                if (node instanceof Element) print((Element) node);
            }
        }
        catch (Exception e)
        {
            System.out.println("Kein ePOS-Print-Dokument: " + e.getMessage());
        }
        // Here code is always empty and status always 0, even when success is false, whereas a
        // real ePOS-Print printer reports an error code and its status bits.
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><response xmlns=\"" + EPOS_NAMESPACE + "\" success=\"" + success + "\" code=\"\" status=\"0\"/>"
                + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /* Schreibt ein Element des Dokuments, soweit es gedruckt wird, in die Konsole */
    private void print(Element element)
    {
        String line;
        switch (element.getLocalName())
        {
            case "text":
                line = element.getTextContent().stripTrailing();
                break;
            case "barcode":
                line = "[Barcode " + element.getAttribute("type") + "] " + element.getTextContent();
                break;
            case "cut":
                line = "[Schnitt]";
                break;
            default:
                return;
        }
        printed.add(line);
        System.out.println(line);
    }

    public static void main(String[] args) throws IOException
    {
        EposPrinter printer = new EposPrinter(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("ePOS-Drucker-Stand-in auf http://localhost:" + printer.getPort() + "/cgi-bin/epos/service.cgi");
    }
}
