/*
 * Read-only record of one coin balance change, with its time and the entity that caused it.
 */
package com.torlanex.android.qiujieda.model.newmodel;

/**
 * One change of the coin balance (customer/getCoinHistory). contentEntityType "P" (a question),
 * "SO" (a package order) or "RO" (a recharge order); contentEntityId is that entity's id.
 */
public class CoinHistoryItem {
    private int coinDelta;
    private String description;
    private long time;
    private String contentEntityType;
    /**
     * A String, whereas OrderHistoryItem.orderId is an int, so matching this id to an order means
     * comparing as text.
     */
    private String contentEntityId;

    public int getCoinDelta() {
        return coinDelta;
    }

    public String getDescription() {
        return description;
    }

    public long getTime() {
        return time;
    }

    public String getContentEntityType() {
        return contentEntityType;
    }

    public String getContentEntityId() {
        return contentEntityId;
    }
}
