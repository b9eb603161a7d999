/*
 * Read-only view of one order and the services it covers; status and paymentMethodType are
 * Strings, so check them with equals against the listed values, and expect paymentMethodType to be
 * null.
 */
package com.torlanex.android.qiujieda.model.newmodel;

import java.util.List;

/**
 * One order as purchase/getPaymentDetail answers it. paymentMethodType WX, AL, CO, YQ or null;
 * status ORDER_CREATED, ORDER_PAID, ORDER_COMPLETED or ORDER_PAY_FAILED.
 */
public class PaymentDetailItem {
    private int orderId;
    private double price;
    private long time;
    private String paymentMethodType;
    private String status;
    private String name;
    private int purchaseId;
    /**
     * The order's service list as stored, or null when the answer has none.
     */
    private List<ServiceInfoItem> serviceInfo;

    public int getOrderId() {
        return orderId;
    }

    public double getPrice() {
        return price;
    }

    public long getTime() {
        return time;
    }

    public String getPaymentMethodType() {
        return paymentMethodType;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public int getPurchaseId() {
        return purchaseId;
    }

    public List<ServiceInfoItem> getServiceInfo() {
        return serviceInfo;
    }
}
