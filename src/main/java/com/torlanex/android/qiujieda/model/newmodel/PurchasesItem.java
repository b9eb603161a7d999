/*
 * Read-only entry of the store's package list; id (int) and sku (String) are kept apart, and price
 * is a double the caller must format.
 */
package com.torlanex.android.qiujieda.model.newmodel;

/**
 * One package the store sells (purchase/getPurchases).
 */
public class PurchasesItem {
    private int id;
    private String sku;
    private double price;
    private String name;
    private String icon;

    public int getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public double getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
