/*
 * Read-only pair of pay answers; context needs a second parse into WXDoPaymentItem before WeChat
 * pay can use it.
 */
package com.torlanex.android.qiujieda.model.newmodel;

/**
 * Answer of purchase/doPayment: context holds the WeChat pay data as JSON text (WXDoPaymentItem),
 * url the Alipay page.
 */
public class DoPaymentItem {
    private String context;
    private String url;

    public String getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }
}
