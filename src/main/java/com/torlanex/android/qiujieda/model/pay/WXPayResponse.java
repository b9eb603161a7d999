/*
 * Holds a prepayId string, an int errCode and an extData string, each with a getter and setter and
 * no validation; errCode reads 0 until set.
 */
package com.torlanex.android.qiujieda.model.pay;

public class WXPayResponse {
    private String prepayId;
    private int errCode;
    private String extData;

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
