/*
 * Read-only description of one store package, with its price, date range, images and products.
 */
package com.torlanex.android.qiujieda.model.newmodel;

import java.util.List;

/**
 * Details of one store package (purchase/getPurchaseDetail). images holds "#"-joined image
 * addresses without their ".jpeg" ending.
 */
public class PurchaseDetailsItem {
    private String sku;
    private String name;
    private double price;
    /**
     * Split on "#" and add ".jpeg" to each piece to get the addresses: "a/1#a/2" gives "a/1.jpeg"
     * and "a/2.jpeg".
     */
    private String images;
    private String description;
    private String summaryUrl;
    private long dateFrom;
    private long dateThru;
    /**
     * The package's products as stored, or null when the answer has none; changes to the returned
     * list show through getProducts.
     */
    private List<ProductItem> products;

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getImages() {
        return images;
    }

    public String getDescription() {
        return description;
    }

    public String getSummaryUrl() {
        return summaryUrl;
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public long getDateThru() {
        return dateThru;
    }

    public List<ProductItem> getProducts() {
        return products;
    }
}
