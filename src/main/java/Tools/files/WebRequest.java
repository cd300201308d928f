/*
 * Sends URL-encoded parameters to one address as an HTTP form POST and returns the response body
 * as text. Failures are recorded in a MessageLog instead of being thrown. The constructor moves
 * any query already in the address into the parameter buffer, addParameter appends more pairs, and
 * post sends that buffer as the request body. getUrl shows the same buffer joined to the address.
 * post reads the buffer when it is called, so parameters must be added before it.
 */
package Tools.files;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * HTTP-Anfrage (java.net) an eine Adresse mit URL-kodierten Parametern.
 */
public final class WebRequest
{
    /**
     * Used for both the connect and the read timeout, so each phase can block post for up to 15
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String address;
    private final StringBuilder query = new StringBuilder();

    /** @param url Adresse, darf schon Parameter ("?a=b") enthalten; <code>null</code>: keine Adresse eingestellt */
    public WebRequest(String url)
    {
        // For "h/x.php?a=b" the address becomes "h/x.php" and the query starts as "a=b"; a null
        // url leaves address null, which post reports as an error.
        int mark = url == null ? -1 : url.indexOf('?');
        address = mark < 0 ? url : url.substring(0, mark);
        if (mark >= 0)
        {
            query.append(url.substring(mark + 1));
        }
    }

    public void addParameter(String name, String value)
    {
        // A null value drops the whole pair, name included; an empty string is still sent as
        // "name=".
        if (value == null)
        {
            return;
        }
        if (query.length() > 0)
        {
            query.append('&');
        }
        // Name and value are both encoded as UTF-8 form data, which matches the content type that
        // post declares.
        query.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
             .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /** Adresse mit allen Parametern */
    public String getUrl()
    {
        return query.length() == 0 ? address : address + "?" + query;
    }

    /**
     * Sendet die Parameter als Formular (POST).
     *
     * @return Antworttext, <code>null</code> bei Fehlern (im Log vermerkt)
     */
    public String post(MessageLog log)
    {
        if (address == null)
        {
            log.add("Keine Server-Adresse eingestellt");
            return null;
        }
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the output stream before getResponseCode finishes the body, so the reply can
            // then be read.
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 is logged with its code and yields null without
            // reading the body.
            if (code < 200 || code >= 300)
            {
                log.add("Server-Antwort " + code + " von " + address);
                connection.disconnect();
                return null;
            }
            try (InputStream in = connection.getInputStream())
            {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        catch (Exception ex)
        {
            // Covers a malformed address, timeouts and I/O errors alike, so callers only need to
            // check for null and the log.
            log.add("Verbindung zu " + address + " fehlgeschlagen: " + ex.getMessage());
            return null;
        }
    }
}
