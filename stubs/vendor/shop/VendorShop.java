package vendor.shop;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in für den Shop des Herstellers (kein Nachbau des Servers): liefert die Angebote aus einer
 * Datendatei (CSV mit ';', erste Zeile Spaltennamen, wie getShopAngebote.php), nimmt Bestellungen
 * (shopBestellung.php) und Updateclub-Anmeldungen (registerUpdateClub.php) an und beantwortet jede mit
 * "OK" als unbezahlt; es wird nie eine Lizenz oder Serien-Nr. vergeben. Alle anderen Skripte (Lizenz-,
 * Modul-, Mitgliedschafts-Server) antworten mit 404.
 * Start: <code>mvn -B -q exec:java -Dexec.mainClass=vendor.shop.VendorShop -Dexec.args="8089 stubs/vendor/shop/angebote.csv"</code>,
 * dazu in start.ini <code>vendor_url=http://localhost:8089/</code>.
 */
public final class VendorShop
{
    /** Eingegangene Bestellungen und Anmeldungen: Skriptname und Parameter */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    public VendorShop(int port, Path offers) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> answer(exchange, offers));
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

    private void answer(HttpExchange exchange, Path offers) throws IOException
    {
        String script = exchange.getRequestURI().getPath().replaceAll(".*/", "");
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (body + "&" + exchange.getRequestURI().getRawQuery()).split("&"))
        {
            int eq = part.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String content;
        switch (script)
        {
            case "getShopAngebote.php":
                content = Files.readString(offers, StandardCharsets.UTF_8);
                break;
            case "shopBestellung.php":
            case "registerUpdateClub.php":
                params.put("script", script);
                requests.add(params);
                content = "OK\nZahlungsstatus: unbezahlt";
                break;
            default:
                content = null;
        }
        byte[] bytes = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(content == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException
    {
        VendorShop shop = new VendorShop(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Path.of(args.length > 1 ? args[1] : "stubs/vendor/shop/angebote.csv"));
        System.out.println("Shop-Stand-in auf http://localhost:" + shop.getPort() + "/");
    }
}
