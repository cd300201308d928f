// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.OrderIDArrayType (not served): order IDs of a request.
package com.ebay.soap.eBLBaseComponents;

public class OrderIDArrayType {

    private String[] orderID;

    public String[] getOrderID() {
        return orderID;
    }

    public void setOrderID(String[] orderID) {
        this.orderID = orderID;
    }
}
