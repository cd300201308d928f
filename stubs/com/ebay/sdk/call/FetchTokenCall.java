// Stand-in for com.ebay.sdk.call.FetchTokenCall of the eBay Java SDK (not served): Trading-API call FetchToken.
package com.ebay.sdk.call;

import com.ebay.sdk.ApiCall;
import com.ebay.sdk.ApiContext;
import com.ebay.sdk.ApiException;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

public class FetchTokenCall extends ApiCall {

    private String sessionID;
    private Calendar hardExpirationTime;

    public FetchTokenCall(ApiContext apiContext) {
        super(apiContext);
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /** The user token; its expiry is then {@link #getHardExpirationTime()} */
    public String fetchToken() throws ApiException, IOException {
        Element root = execute("FetchToken", tag("SessionID", sessionID));
        String expires = text(root, "HardExpirationTime");
        hardExpirationTime = expires == null ? null : GregorianCalendar.from(OffsetDateTime.parse(expires).toZonedDateTime());
        return text(root, "eBayAuthToken");
    }

    public Calendar getHardExpirationTime() {
        return hardExpirationTime;
    }
}
