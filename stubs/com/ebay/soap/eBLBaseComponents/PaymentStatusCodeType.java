// Stand-in for the eBay SDK code list com.ebay.soap.eBLBaseComponents.PaymentStatusCodeType (not served): the codes used here, others as CUSTOM_CODE.
package com.ebay.soap.eBLBaseComponents;

public enum PaymentStatusCodeType {
    NO_PAYMENT_FAILURE, BUYER_E_CHECK_BOUNCED, BUYER_CREDIT_CARD_FAILED, BUYER_FAILED_PAYMENT_REPORTED_BY_SELLER, PAY_PAL_PAYMENT_IN_PROCESS, PAYMENT_IN_PROCESS, CUSTOM_CODE
}
