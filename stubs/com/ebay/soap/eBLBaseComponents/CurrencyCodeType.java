// Stand-in for the eBay SDK code list com.ebay.soap.eBLBaseComponents.CurrencyCodeType (not served): the codes used here, others as CUSTOM_CODE.
package com.ebay.soap.eBLBaseComponents;

public enum CurrencyCodeType {
    CHF, EUR, GBP, USD, CUSTOM_CODE
}
