// Stand-in for com.ebay.sdk.ApiCall of the eBay Java SDK (not served): sends a Trading-API XML request by HTTP POST to
// the server URL of the ApiContext and parses the XML response; Ack "Failure" becomes an ApiException.
package com.ebay.sdk;

import com.ebay.soap.eBLBaseComponents.DetailLevelCodeType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class ApiCall {

    private final ApiContext apiContext;
    private DetailLevelCodeType[] detailLevel;
    private String responseXml;
    private boolean warning;
    protected Object responseObject;

    protected ApiCall(ApiContext apiContext) {
        this.apiContext = apiContext;
    }

    public ApiContext getApiContext() {
        return apiContext;
    }

    public void setDetailLevel(DetailLevelCodeType[] detailLevel) {
        this.detailLevel = detailLevel;
    }

    public Object getResponseObject() {
        return responseObject;
    }

    public String getResponseXml() {
        return responseXml;
    }

    /** Ack "Warning" in the last response */
    public boolean hasWarning() {
        return warning;
    }

    /** Sends the call with the given request elements and returns the root element of the response */
    protected Element execute(String callName, String fields) throws ApiException, IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<")
                .append(callName).append("Request xmlns=\"urn:ebay:apis:eBLBaseComponents\">");
        String token = apiContext.getApiCredential().geteBayToken();
        if (token != null) {
            xml.append("<RequesterCredentials>").append(tag("eBayAuthToken", token)).append("</RequesterCredentials>");
        }
        xml.append(tag("ErrorLanguage", apiContext.getErrorLanguage()));
        if (detailLevel != null) {
            for (DetailLevelCodeType level : detailLevel) {
                xml.append(tag("DetailLevel", level));
            }
        }
        xml.append(fields).append("</").append(callName).append("Request>");

        // The request goes out as plain XML over HTTP POST to the URL from ApiContext, whereas the
        // eBay SDK sends its calls as SOAP requests.
        HttpURLConnection con = (HttpURLConnection) new URL(apiContext.getApiServerUrl()).openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(60000);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        con.setRequestProperty("X-EBAY-API-CALL-NAME", callName);
        // The site ID is fixed here, while the SDK's ApiContext lets callers choose the site for
        // each context.
        con.setRequestProperty("X-EBAY-API-SITEID", "77");
        con.setRequestProperty("X-EBAY-API-COMPATIBILITY-LEVEL", "1085");
        ApiAccount account = apiContext.getApiCredential().getApiAccount();
        if (account != null) {
            con.setRequestProperty("X-EBAY-API-APP-NAME", account.application);
            con.setRequestProperty("X-EBAY-API-DEV-NAME", account.developer);
            con.setRequestProperty("X-EBAY-API-CERT-NAME", account.certificate);
        }
        try {
            try (OutputStream out = con.getOutputStream()) {
                out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + con.getResponseMessage());
            }
            try (InputStream in = con.getInputStream()) {
                responseXml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            con.disconnect();
        }
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(responseXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Antwort ist kein XML: " + e.getMessage(), e);
        }
        String ack = text(root, "Ack");
        warning = "Warning".equals(ack);
        if (!"Success".equals(ack) && !warning) {
            NodeList messages = root.getElementsByTagName("LongMessage");
            String message = messages.getLength() > 0 ? messages.item(0).getTextContent() : callName + ": Ack " + ack;
            Logger.getLogger(ApiCall.class).warn(callName + ": " + message);
            throw new ApiException(message);
        }
        return root;
    }

    /** Text of the first element of that name below <code>parent</code>, <code>null</code> without it */
    protected static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    /** Request element; empty without value (enum constants in the API spelling, times in UTC) */
    protected static String tag(String name, Object value) {
        if (value == null) {
            return "";
        }
        String text;
        if (value instanceof Calendar) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            text = format.format(((Calendar) value).getTime());
        } else if (value instanceof Enum) {
            StringBuilder sb = new StringBuilder();
            for (String part : ((Enum<?>) value).name().split("_")) {
                sb.append(part.charAt(0)).append(part.substring(1).toLowerCase());
            }
            text = sb.toString();
        } else {
            text = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
        return "<" + name + ">" + text + "</" + name + ">";
    }
}
