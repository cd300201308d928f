// Stand-in for the eBay SDK code list com.ebay.soap.eBLBaseComponents.VATStatusCodeType (not served): the codes used here, others as CUSTOM_CODE.
package com.ebay.soap.eBLBaseComponents;

public enum VATStatusCodeType {
    NO_VAT_TAX, VAT_TAX, VAT_EXEMPT, CUSTOM_CODE
}
