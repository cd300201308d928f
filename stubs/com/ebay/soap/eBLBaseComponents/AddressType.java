// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.AddressType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class AddressType extends XmlType {

    public AddressType(Element element) {
        super(element);
    }

    public String getName() { return text("Name"); }

    public String getStreet() { return text("Street"); }

    public String getStreet1() { return text("Street1"); }

    public String getStreet2() { return text("Street2"); }

    public String getPostalCode() { return text("PostalCode"); }

    public String getCityName() { return text("CityName"); }

    public CountryCodeType getCountry() { return code(CountryCodeType.class, "Country"); }
}
