// Stand-in for the eBay SDK code list com.ebay.soap.eBLBaseComponents.CompleteStatusCodeType (not served): the codes used here, others as CUSTOM_CODE.
package com.ebay.soap.eBLBaseComponents;

public enum CompleteStatusCodeType {
    INCOMPLETE, COMPLETE, PENDING, CUSTOM_CODE
}
