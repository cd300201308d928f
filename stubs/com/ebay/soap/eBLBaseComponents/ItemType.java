// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.ItemType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class ItemType extends XmlType {

    public ItemType(Element element) {
        super(element);
    }

    public String getItemID() { return text("ItemID"); }

    public String getTitle() { return text("Title"); }

    public String getSKU() { return text("SKU"); }
}
