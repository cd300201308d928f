// Stand-in for the eBay SDK code list com.ebay.soap.eBLBaseComponents.DetailLevelCodeType (not served): the codes used here, others as CUSTOM_CODE.
package com.ebay.soap.eBLBaseComponents;

public enum DetailLevelCodeType {
    RETURN_ALL, ITEM_RETURN_DESCRIPTION, ITEM_RETURN_ATTRIBUTES, RETURN_HEADERS, RETURN_MESSAGES, RETURN_SUMMARY, CUSTOM_CODE
}
