/*
 * Immutable pair set once by the constructor; there are no setters, so a different order or type
 * needs a new object.
 */
package com.torlanex.android.qiujieda.model.pay;

/**
 * Data sent along with a WeChat pay request and read back in its answer: the recharge order and
 * what it pays for (type 1 coins, 2 a package).
 */
public class WXPayExtData {
    private int orderId;
    private int type;

    public WXPayExtData(int orderId, int type) {
        this.orderId = orderId;
        this.type = type;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getType() {
        return type;
    }
}
