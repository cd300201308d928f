// Stand-in for the eBay SDK code list com.ebay.soap.eBLBaseComponents.OrderStatusCodeType (not served): the codes used here, others as CUSTOM_CODE.
package com.ebay.soap.eBLBaseComponents;

public enum OrderStatusCodeType {
    ACTIVE, INACTIVE, COMPLETED, CANCELLED, SHIPPED, DEFAULT, AUTHENTICATED, IN_PROCESS, INVALID, CANCEL_PENDING, ALL, CUSTOM_CODE
}
