// Stand-in for com.ebay.sdk.ApiException of the eBay Java SDK (not served): the call was answered with Ack "Failure".
package com.ebay.sdk;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
