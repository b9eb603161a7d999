/*
 * Read-only record of one package order; status is free text and price a double, so display code
 * must format the price itself.
 */
package com.torlanex.android.qiujieda.model.newmodel;

/**
 * One package order of the customer (order/getOrders).
 */
public class OrderHistoryItem {
    private int orderId;
    private String name;
    private double price;
    private String status;
    private long time;

    public int getOrderId() {
        return orderId;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }
}
