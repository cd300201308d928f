// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.OrderType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import java.util.Calendar;

import org.w3c.dom.Element;

/**
 * Getters re-read the XML element on each call, returning a new wrapper each time or null when
 * absent, unlike the SDK's stored fields.
 */
public class OrderType extends XmlType {

    public OrderType(Element element) {
        super(element);
    }

    public String getOrderID() { return text("OrderID"); }

    public String getBuyerUserID() { return text("BuyerUserID"); }

    public Calendar getCreatedTime() { return time("CreatedTime"); }

    public Calendar getPaidTime() { return time("PaidTime"); }

    public Calendar getShippedTime() { return time("ShippedTime"); }

    public OrderStatusCodeType getOrderStatus() { return code(OrderStatusCodeType.class, "OrderStatus"); }

    public TransactionArrayType getTransactionArray() { return child("TransactionArray", TransactionArrayType::new); }

    public AddressType getShippingAddress() { return child("ShippingAddress", AddressType::new); }

    public ShippingServiceOptionsType getShippingServiceSelected() { return child("ShippingServiceSelected", ShippingServiceOptionsType::new); }

    public AmountType getTotal() { return amount("Total"); }

    public AmountType getAmountPaid() { return amount("AmountPaid"); }

    public CheckoutStatusType getCheckoutStatus() { return child("CheckoutStatus", CheckoutStatusType::new); }
}
