// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.NameValueListType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class NameValueListType extends XmlType {

    public NameValueListType(Element element) {
        super(element);
    }

    public String getName() { return text("Name"); }

    public String getValue(int index) { return children("Value").get(index).getTextContent().trim(); }
}
