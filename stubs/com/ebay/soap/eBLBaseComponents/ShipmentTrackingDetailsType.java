// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.ShipmentTrackingDetailsType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class ShipmentTrackingDetailsType extends XmlType {

    public ShipmentTrackingDetailsType(Element element) {
        super(element);
    }

    public String getShippingCarrierUsed() { return text("ShippingCarrierUsed"); }

    public String getShipmentTrackingNumber() { return text("ShipmentTrackingNumber"); }
}
