// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.AmountType (not served): amount with currency attribute.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class AmountType extends XmlType {

    AmountType(Element element) {
        super(element);
    }

    public double getValue() {
        return Double.parseDouble(value());
    }

    public CurrencyCodeType getCurrencyID() {
        return toEnum(CurrencyCodeType.class, attribute("currencyID"));
    }
}
