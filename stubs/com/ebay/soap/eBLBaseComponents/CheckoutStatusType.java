// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.CheckoutStatusType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import java.util.Calendar;

import org.w3c.dom.Element;

public class CheckoutStatusType extends XmlType {

    public CheckoutStatusType(Element element) {
        super(element);
    }

    public Calendar getLastModifiedTime() { return time("LastModifiedTime"); }

    public CompleteStatusCodeType getStatus() { return code(CompleteStatusCodeType.class, "Status"); }

    public PaymentStatusCodeType getEBayPaymentStatus() { return code(PaymentStatusCodeType.class, "eBayPaymentStatus"); }

    public BuyerPaymentMethodCodeType getPaymentMethod() { return code(BuyerPaymentMethodCodeType.class, "PaymentMethod"); }
}
