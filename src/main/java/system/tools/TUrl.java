/*
 * Builds an HTTP request from a base address and an ordered set of form-encoded parameters, and
 * sends it as GET with the parameters in the address or as POST with them in the body. Both ways
 * share encodedParameters and the static send, which does not throw but packs the status code,
 * body text and an error text into a Response.
 */
package system.tools;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP-Aufruf einer Adresse mit Parametern (GET oder POST als Formular).
 */
public final class TUrl {

    private static final int TIMEOUT = 15000;

    private final String address;
    /**
     * Insertion-ordered so the encoded string keeps the order in which names were first added;
     * setting a name again replaces its value but keeps its position.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public TUrl(String address) {
        this.address = address;
    }

    /** Setzt einen Parameter; <code>null</code> wird als leerer Wert gesendet. */
    public void addParameter(String name, String value) {
        parameters.put(name, value == null ? "" : value);
    }

    /**
     * Joins UTF-8 form-encoded name=value pairs with '&' and is empty without parameters, e.g.
     * a="x y" then b="&" gives a=x+y&b=%26.
     */
    private String encodedParameters() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /** Vollstaendige Adresse mit Parametern fuer einen GET-Aufruf. */
    public String getUrlStringGET() {
        String p = encodedParameters();
        // Uses '&' when the address already has a query, e.g. "list?page=2" with q=a gives
        // "list?page=2&q=a"; without parameters the address is returned unchanged.
        return p.isEmpty() ? address : address + (address.contains("?") ? "&" : "?") + p;
    }

    @Override
    public String toString() {
        return getUrlStringGET();
    }

    /** GET-Aufruf. */
    public Response connect() {
        return send(getUrlStringGET(), null);
    }

    /** POST-Aufruf mit den Parametern als Formular. */
    public Response connectPOST() {
        return send(address, encodedParameters());
    }

    private static Response send(String url, String body) {
        HttpURLConnection con = null;
        try {
            // An address that does not open an HTTP connection fails the cast, and the
            // RuntimeException catch turns that into a code -1 response like any I/O failure.
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            if (body != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = con.getResponseCode();
            // From 400 on the body is in the error stream, which can be null when the server sent
            // none; the content is then empty.
            InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
            String content = in == null ? "" : read(in);
            // Only 2xx counts as success; any other code, 3xx included, gets an error text of
            // "HTTP " plus code and reason phrase, which makes isOk false.
            return new Response(code, content, code >= 200 && code < 300 ? null : "HTTP " + code + " " + con.getResponseMessage());
        } catch (IOException | RuntimeException e) {
            return new Response(-1, "", e.toString());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // try (in) closes the stream after reading; the bytes are decoded as UTF-8 whatever
        // charset the response declares.
        try (in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString(StandardCharsets.UTF_8);
        }
    }

    /** Oeffnet die Adresse im Standard-Browser. */
    public static boolean openInBrowser(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                // Fallback when the desktop cannot browse; true then only means the process
                // started.
                new ProcessBuilder("xdg-open", url).start();
            }
            return true;
        } catch (Exception e) {
            System.err.println("Browser kann nicht geoeffnet werden: " + url + " " + e);
            return false;
        }
    }

    /** Antwort eines Aufrufs: HTTP-Code (-1 ohne Verbindung), Inhalt und Fehlertext. */
    public static final class Response {
        private final int code;
        private final String content;
        private final String errorText;

        Response(int code, String content, String errorText) {
            this.code = code;
            this.content = content;
            this.errorText = errorText;
        }

        public int getCode() {
            return code;
        }

        public String getContent() {
            return content;
        }

        public String getErrorText() {
            return errorText;
        }

        public boolean isOk() {
            // Success is judged by the error text alone, so code and content stay readable on
            // failure.
            return errorText == null;
        }

        public boolean isError() {
            return !isOk();
        }
    }
}
