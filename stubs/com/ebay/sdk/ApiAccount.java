// Stand-in for com.ebay.sdk.ApiAccount of the eBay Java SDK (not served): application, developer and certificate keys.
package com.ebay.sdk;

public class ApiAccount {

    String application;
    String developer;
    String certificate;

    public void setApplication(String application) {
        this.application = application;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
}
