// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.TransactionArrayType (not served): fields read from the response XML.
package com.ebay.soap.eBLBaseComponents;

import org.w3c.dom.Element;

public class TransactionArrayType extends XmlType {

    public TransactionArrayType(Element element) {
        super(element);
    }

    /**
     * Builds new TransactionType objects from the XML on each call, unlike the SDK bean, which
     * returns its stored array.
     */
    public TransactionType[] getTransaction() { return children("Transaction").stream().map(TransactionType::new).toArray(TransactionType[]::new); }

    public TransactionType getTransaction(int index) { return getTransaction()[index]; }
}
