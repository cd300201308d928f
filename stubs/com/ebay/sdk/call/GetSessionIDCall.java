// Stand-in for com.ebay.sdk.call.GetSessionIDCall of the eBay Java SDK (not served): Trading-API call GetSessionID.
package com.ebay.sdk.call;

import com.ebay.sdk.ApiCall;
import com.ebay.sdk.ApiContext;
import com.ebay.sdk.ApiException;

import java.io.IOException;

public class GetSessionIDCall extends ApiCall {

    private String ruName;

    public GetSessionIDCall(ApiContext apiContext) {
        super(apiContext);
    }

    public void setRuName(String ruName) {
        this.ruName = ruName;
    }

    public String getSessionID() throws ApiException, IOException {
        return text(execute("GetSessionID", tag("RuName", ruName)), "SessionID");
    }
}
