/*
 * Read-only WeChat pay parameters as the server built them; this class only holds them, with
 * timestamp as a number and the rest as text.
 */
package com.torlanex.android.qiujieda.model.newmodel;

/**
 * The WeChat pay data inside DoPaymentItem.context.
 */
public class WXDoPaymentItem {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String sign;
    private long timestamp;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
