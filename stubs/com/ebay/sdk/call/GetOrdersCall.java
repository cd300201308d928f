// Stand-in for com.ebay.sdk.call.GetOrdersCall of the eBay Java SDK (not served): Trading-API call GetOrders.
package com.ebay.sdk.call;

import com.ebay.sdk.ApiCall;
import com.ebay.sdk.ApiContext;
import com.ebay.sdk.ApiException;
import com.ebay.soap.eBLBaseComponents.GetOrdersResponseType;
import com.ebay.soap.eBLBaseComponents.OrderIDArrayType;
import com.ebay.soap.eBLBaseComponents.OrderStatusCodeType;
import com.ebay.soap.eBLBaseComponents.OrderType;
import com.ebay.soap.eBLBaseComponents.PaginationType;
import com.ebay.soap.eBLBaseComponents.TradingRoleCodeType;

import java.io.IOException;
import java.util.Calendar;

public class GetOrdersCall extends ApiCall {

    private OrderIDArrayType orderIDArray;
    private OrderStatusCodeType orderStatus;
    private TradingRoleCodeType orderRole;
    private Calendar createTimeFrom, createTimeTo, modTimeFrom, modTimeTo;
    private PaginationType pagination;

    public GetOrdersCall(ApiContext apiContext) {
        super(apiContext);
    }

    public void setOrderIDArray(OrderIDArrayType orderIDArray) {
        this.orderIDArray = orderIDArray;
    }

    public void setOrderStatus(OrderStatusCodeType orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderRole(TradingRoleCodeType orderRole) {
        this.orderRole = orderRole;
    }

    public void setCreateTimeFrom(Calendar createTimeFrom) {
        this.createTimeFrom = createTimeFrom;
    }

    public void setCreateTimeTo(Calendar createTimeTo) {
        this.createTimeTo = createTimeTo;
    }

    public void setModTimeFrom(Calendar modTimeFrom) {
        this.modTimeFrom = modTimeFrom;
    }

    public void setModTimeTo(Calendar modTimeTo) {
        this.modTimeTo = modTimeTo;
    }

    public void setPagination(PaginationType pagination) {
        this.pagination = pagination;
    }

    /** Sends GetOrders; the whole response is then {@link #getResponseObject()} */
    public OrderType[] getOrders() throws ApiException, IOException {
        StringBuilder fields = new StringBuilder(tag("CreateTimeFrom", createTimeFrom)).append(tag("CreateTimeTo", createTimeTo))
                .append(tag("ModTimeFrom", modTimeFrom)).append(tag("ModTimeTo", modTimeTo));
        if (orderIDArray != null) {
            fields.append("<OrderIDArray>");
            for (String id : orderIDArray.getOrderID()) {
                fields.append(tag("OrderID", id));
            }
            fields.append("</OrderIDArray>");
        }
        fields.append(tag("OrderRole", orderRole)).append(tag("OrderStatus", orderStatus));
        if (pagination != null) {
            fields.append("<Pagination>").append(tag("EntriesPerPage", pagination.getEntriesPerPage()))
                    .append(tag("PageNumber", pagination.getPageNumber())).append("</Pagination>");
        }
        GetOrdersResponseType response = new GetOrdersResponseType(execute("GetOrders", fields.toString()));
        responseObject = response;
        return response.getOrderArray() == null ? new OrderType[0] : response.getOrderArray().getOrder();
    }
}
