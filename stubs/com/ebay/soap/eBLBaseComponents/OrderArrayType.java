// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.OrderArrayType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class OrderArrayType extends XmlType {

    public OrderArrayType(Element element) {
        super(element);
    }

    public OrderType[] getOrder() { return children("Order").stream().map(OrderType::new).toArray(OrderType[]::new); }
}
