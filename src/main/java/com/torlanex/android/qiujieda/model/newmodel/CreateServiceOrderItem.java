/*
 * Same shape as CreateRechargeOrderItem: an int orderId and a long txnId, each with a getter and
 * setter and a default of 0.
 */
package com.torlanex.android.qiujieda.model.newmodel;

public class CreateServiceOrderItem {
    private int orderId;
    private long txnId;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public long getTxnId() {
        return txnId;
    }

    public void setTxnId(long txnId) {
        this.txnId = txnId;
    }
}
