// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.VariationType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class VariationType extends XmlType {

    public VariationType(Element element) {
        super(element);
    }

    public NameValueListArrayType getVariationSpecifics() { return child("VariationSpecifics", NameValueListArrayType::new); }
}
