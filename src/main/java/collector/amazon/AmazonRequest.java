package collector.amazon;

import Control.AppStartup;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Anfrage an die Amazon-Produktsuche (Product Advertising API, REST: /onca/xml). Die API ist abgeschaltet: die
 * Adresse des Servers kommt aus start.ini (<code>amazon_url</code>, z.B. http://localhost:8090); ohne die Einstellung
 * geht die Anfrage an den genannten Amazon-Server.
 */
final class AmazonRequest {

    private static final String URL_KEY = "amazon_url";

    private String server;
    private Map<String, String> params = new LinkedHashMap<String, String>();

    /* server: Amazon-Server, z.B. ecs.amazonaws.de */
    AmazonRequest(String server) {
        this.server = server;
        params.put("Service", "AWSECommerceService");
    }

    final void put(String name, String value) {
        if (value != null) params.put(name, value);
    }

    /* Die Adresse der Anfrage mit allen Parametern. */
    final String toUrl() {
        String base = AppStartup.getIniValue(URL_KEY);
        if (base == null || base.isBlank()) base = "http://" + server;
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);

        StringBuilder url = new StringBuilder(base).append("/onca/xml");
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(param.getKey()).append('=')
                .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        return url.toString();
    }
}
