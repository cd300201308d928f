// Stand-in for com.ebay.sdk.ApiContext of the eBay Java SDK (not served): server address, credential and error language of the calls.
package com.ebay.sdk;

public class ApiContext {

    private final ApiCredential apiCredential = new ApiCredential();
    private String apiServerUrl;
    private String errorLanguage;

    public ApiCredential getApiCredential() {
        return apiCredential;
    }

    public String getApiServerUrl() {
        return apiServerUrl;
    }

    public void setApiServerUrl(String apiServerUrl) {
        this.apiServerUrl = apiServerUrl;
    }

    public String getErrorLanguage() {
        return errorLanguage;
    }

    public void setErrorLanguage(String errorLanguage) {
        this.errorLanguage = errorLanguage;
    }
}
