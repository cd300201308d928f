// Stand-in for com.ebay.sdk.call.GetUserCall of the eBay Java SDK (not served): Trading-API call GetUser.
package com.ebay.sdk.call;

import com.ebay.sdk.ApiCall;
import com.ebay.sdk.ApiContext;
import com.ebay.sdk.ApiException;
import com.ebay.soap.eBLBaseComponents.UserType;

import java.io.IOException;

import org.w3c.dom.Element;

public class GetUserCall extends ApiCall {

    private String userID, itemID;

    public GetUserCall(ApiContext apiContext) {
        super(apiContext);
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    /** Sends GetUser; <code>null</code> if the response holds no user */
    public UserType getUser() throws ApiException, IOException {
        Element root = execute("GetUser", tag("ItemID", itemID) + tag("UserID", userID));
        Element user = (Element) root.getElementsByTagName("User").item(0);
        return user == null ? null : new UserType(user);
    }
}
