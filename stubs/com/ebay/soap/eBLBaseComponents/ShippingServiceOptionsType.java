// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.ShippingServiceOptionsType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class ShippingServiceOptionsType extends XmlType {

    public ShippingServiceOptionsType(Element element) {
        super(element);
    }

    public AmountType getShippingServiceCost() { return amount("ShippingServiceCost"); }

    public String getShippingService() { return text("ShippingService"); }
}
