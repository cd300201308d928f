// Stand-in for com.ebay.sdk.call.CompleteSaleCall of the eBay Java SDK (not served): Trading-API call CompleteSale.
package com.ebay.sdk.call;

import com.ebay.sdk.ApiCall;
import com.ebay.sdk.ApiContext;
import com.ebay.sdk.ApiException;

import java.io.IOException;

public class CompleteSaleCall extends ApiCall {

    private String orderID, itemID, transactionID;
    private Boolean shipped;

    public CompleteSaleCall(ApiContext apiContext) {
        super(apiContext);
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setShipped(Boolean shipped) {
        this.shipped = shipped;
    }

    public void completeSale() throws ApiException, IOException {
        execute("CompleteSale", tag("ItemID", itemID) + tag("OrderID", orderID) + tag("Shipped", shipped)
                + tag("TransactionID", transactionID));
    }
}
