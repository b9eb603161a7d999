/*
 * Carries two strings, productDescription and productSummaryUrl, through plain getters and
 * setters; nothing checks either value, and both stay null until set.
 */
package com.torlanex.android.qiujieda.model.newmodel;

public class ProductItem {
    private String productDescription;

    private String productSummaryUrl;

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductSummaryUrl() {
        return productSummaryUrl;
    }

    public void setProductSummaryUrl(String productSummaryUrl) {
        this.productSummaryUrl = productSummaryUrl;
    }
}
