/*
 * Holds two long values, shipDate and serviceDateFrom, behind plain getters and setters; both are
 * 0 until set, and ServiceInfoItem keeps a list of these.
 */
package com.torlanex.android.qiujieda.model.newmodel;

public class CTBShipmentInfo {
    private long shipDate;
    private long serviceDateFrom;

    public long getShipDate() {
        return shipDate;
    }

    public void setShipDate(long shipDate) {
        this.shipDate = shipDate;
    }

    public long getServiceDateFrom() {
        return serviceDateFrom;
    }

    public void setServiceDateFrom(long serviceDateFrom) {
        this.serviceDateFrom = serviceDateFrom;
    }
}
