// Stand-in for the eBay SDK code list com.ebay.soap.eBLBaseComponents.SiteCodeType (not served): the codes used here, others as CUSTOM_CODE.
package com.ebay.soap.eBLBaseComponents;

public enum SiteCodeType {
    US, CANADA, UK, AUSTRALIA, AUSTRIA, BELGIUM_FRENCH, FRANCE, GERMANY, ITALY, BELGIUM_DUTCH, NETHERLANDS, SPAIN, SWITZERLAND, CUSTOM_CODE
}
