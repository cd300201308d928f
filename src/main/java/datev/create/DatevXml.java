package datev.create;

import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import system.status.Status;

/** Baut eine DATEV-XML-Datei (DOM) im Namensraum ihres Formats auf und liefert sie als UTF-8-Text. */
public final class DatevXml {

    private static final String XSI = XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI;

    private final Document doc;
    private final String ns;
    private final Element root;

    /**
     * @param ns         Namensraum des Formats, z.B. "http://xml.datev.de/bedi/tps/invoice/v050"
     * @param schemaFile Name der XSD-Datei für xsi:schemaLocation
     */
    public DatevXml(String ns, String schemaFile, String rootName) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            // A builder configuration failure is rethrown unchecked, so the constructor declares
            // no exception.
            throw new IllegalStateException(e);
        }
        this.ns = ns;
        root = doc.createElementNS(ns, rootName);
        // Declares the xsi prefix on the root, so that xsi:schemaLocation and every later xsi:type
        // use this one binding.
        root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsi", XSI);
        // schemaLocation pairs the namespace and the schema file, separated by a single space.
        root.setAttributeNS(XSI, "xsi:schemaLocation", ns + " " + schemaFile);
        doc.appendChild(root);
    }

    public Element getRoot() {
        return root;
    }

    /** Setzt Attribute als Paare Name, Wert; Attribute ohne Wert (<code>null</code> oder leer) entfallen. */
    public Element setAttributes(Element e, String... attributes) {
        // The condition i + 1 < length stops before a trailing name that has no value, so an odd
        // count silently drops the last entry.
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            if (attributes[i + 1] != null && !attributes[i + 1].isEmpty()) {
                // These are plain attributes without a namespace, so they are written without a
                // prefix.
                e.setAttribute(attributes[i], attributes[i + 1]);
            }
        }
        return e;
    }

    /** Neues Kind-Element mit Attributen (Paare Name, Wert; leere Werte entfallen). */
    public Element add(Element parent, String name, String... attributes) {
        // Children use the root's namespace, so they serialize without a prefix or a fresh
        // declaration.
        Element e = doc.createElementNS(ns, name);
        parent.appendChild(e);
        return setAttributes(e, attributes);
    }

    /** Neues Kind-Element mit Text; ohne Text (<code>null</code> oder leer) entfällt das Element. */
    public void addText(Element parent, String name, String text) {
        // Null or empty text produces no element at all, not an empty element.
        if (text != null && !text.isEmpty()) {
            add(parent, name).setTextContent(text);
        }
    }

    /** Setzt den Typ xsi:type eines Elements (z.B. bei den extension-Elementen des Archivs). */
    public void setType(Element e, String type) {
        e.setAttributeNS(XSI, "xsi:type", type);
    }

    /** Das Dokument als eingerückter XML-Text; <code>null</code> bei Fehlern (in <code>status</code>). */
    public String toXml(Status status) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // This indent-amount key is a transformer-specific property; a transformer that does
            // not know it may ignore it.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            // Errors are reported through status instead of being thrown, so callers must check
            // for null.
            status.addError("XML-Datei kann nicht erstellt werden: " + e.getMessage());
            return null;
        }
    }
}
