// Stand-in for the eBay SDK code list com.ebay.soap.eBLBaseComponents.TradingRoleCodeType (not served): the codes used here, others as CUSTOM_CODE.
package com.ebay.soap.eBLBaseComponents;

public enum TradingRoleCodeType {
    BUYER, SELLER, CUSTOM_CODE
}
