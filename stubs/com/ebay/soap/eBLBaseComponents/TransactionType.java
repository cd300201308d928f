// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.TransactionType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import java.util.Calendar;

import org.w3c.dom.Element;

public class TransactionType extends XmlType {

    public TransactionType(Element element) {
        super(element);
    }

    public UserType getBuyer() { return child("Buyer", UserType::new); }

    public String getTransactionID() { return text("TransactionID"); }

    public int getQuantityPurchased() { return integer("QuantityPurchased"); }

    public AmountType getTransactionPrice() { return amount("TransactionPrice"); }

    /**
     * Sites missing from this stub's SiteCodeType give CUSTOM_CODE, though the SDK enum has
     * constants for more sites.
     */
    public SiteCodeType getTransactionSiteID() { return code(SiteCodeType.class, "TransactionSiteID"); }

    public ItemType getItem() { return child("Item", ItemType::new); }

    public Calendar getShippedTime() { return time("ShippedTime"); }

    public VariationType getVariation() { return child("Variation", VariationType::new); }

    public ShippingDetailsType getShippingDetails() { return child("ShippingDetails", ShippingDetailsType::new); }
}
