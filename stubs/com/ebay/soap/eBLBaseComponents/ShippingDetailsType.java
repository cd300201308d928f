// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.ShippingDetailsType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class ShippingDetailsType extends XmlType {

    public ShippingDetailsType(Element element) {
        super(element);
    }

    public Integer getSellingManagerSalesRecordNumber() { return integer("SellingManagerSalesRecordNumber"); }

    public ShipmentTrackingDetailsType[] getShipmentTrackingDetails() {
        return children("ShipmentTrackingDetails").stream().map(ShipmentTrackingDetailsType::new).toArray(ShipmentTrackingDetailsType[]::new);
    }
}
