// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.GetOrdersResponseType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class GetOrdersResponseType extends XmlType {

    public GetOrdersResponseType(Element element) {
        super(element);
    }

    public boolean isHasMoreOrders() { return "true".equals(text("HasMoreOrders")); }

    public OrderArrayType getOrderArray() { return child("OrderArray", OrderArrayType::new); }
}
