// Stand-in for com.ebay.sdk.call.GeteBayOfficialTimeCall of the eBay Java SDK (not served): Trading-API call GeteBayOfficialTime.
package com.ebay.sdk.call;

import com.ebay.sdk.ApiCall;
import com.ebay.sdk.ApiContext;
import com.ebay.sdk.ApiException;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class GeteBayOfficialTimeCall extends ApiCall {

    public GeteBayOfficialTimeCall(ApiContext apiContext) {
        super(apiContext);
    }

    /** eBay time from the Timestamp of the response */
    public Calendar geteBayOfficialTime() throws ApiException, IOException {
        String time = text(execute("GeteBayOfficialTime", ""), "Timestamp");
        return GregorianCalendar.from(OffsetDateTime.parse(time).toZonedDateTime());
    }
}
