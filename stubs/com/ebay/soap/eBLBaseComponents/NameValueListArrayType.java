// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.NameValueListArrayType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class NameValueListArrayType extends XmlType {

    public NameValueListArrayType(Element element) {
        super(element);
    }

    public NameValueListType[] getNameValueList() { return children("NameValueList").stream().map(NameValueListType::new).toArray(NameValueListType[]::new); }
}
