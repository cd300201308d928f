// Stand-in for the eBay SDK type com.ebay.soap.eBLBaseComponents.PaginationType (not served): page of a request.
package com.ebay.soap.eBLBaseComponents;

public class PaginationType {

    private Integer entriesPerPage, pageNumber;

    public Integer getEntriesPerPage() {
        return entriesPerPage;
    }

    public void setEntriesPerPage(Integer entriesPerPage) {
        this.entriesPerPage = entriesPerPage;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }
}
