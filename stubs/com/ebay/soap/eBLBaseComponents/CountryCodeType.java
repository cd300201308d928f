// Stand-in for the eBay SDK code list com.ebay.soap.eBLBaseComponents.CountryCodeType (not served): the codes used here, others as CUSTOM_CODE.
package com.ebay.soap.eBLBaseComponents;

public enum CountryCodeType {
    AT, BE, CH, DE, DK, ES, FR, GB, IT, LU, NL, PL, US, CUSTOM_CODE
}
