// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.UserType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class UserType extends XmlType {

    public UserType(Element element) {
        super(element);
    }

    public String getEmail() { return text("Email"); }

    public String getStaticAlias() { return text("StaticAlias"); }

    public String getUserFirstName() { return text("UserFirstName"); }

    public String getUserLastName() { return text("UserLastName"); }

    public VATStatusCodeType getVATStatus() { return code(VATStatusCodeType.class, "VATStatus"); }

    public AddressType getRegistrationAddress() { return child("RegistrationAddress", AddressType::new); }
}
