// Stand-in for the eBay SDK code list com.ebay.soap.eBLBaseComponents.BuyerPaymentMethodCodeType (not served): the codes used here, others as CUSTOM_CODE.
package com.ebay.soap.eBLBaseComponents;

public enum BuyerPaymentMethodCodeType {
    NONE, PAY_PAL, MONEY_XFER_ACCEPTED, MONEY_XFER_ACCEPTED_IN_CHECKOUT, CASH_ON_PICKUP, COD, CC_ACCEPTED, PAY_UPON_INVOICE, STANDARD, OTHER, CUSTOM_CODE
}
