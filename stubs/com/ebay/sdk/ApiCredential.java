// Stand-in for com.ebay.sdk.ApiCredential of the eBay Java SDK (not served): user token and application keys.
package com.ebay.sdk;

public class ApiCredential {

    private String eBayToken;
    private ApiAccount apiAccount;

    public String geteBayToken() {
        return eBayToken;
    }

    public void seteBayToken(String token) {
        eBayToken = token;
    }

    public ApiAccount getApiAccount() {
        return apiAccount;
    }

    public void setApiAccount(ApiAccount apiAccount) {
        this.apiAccount = apiAccount;
    }
}
