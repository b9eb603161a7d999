/*
 * Record of one bought service; setType is its only setter, which lets code make the extra
 * store-link row.
 */
package com.torlanex.android.qiujieda.model.newmodel;

/**
 * One service the customer has bought: type "V" (VIP) or "C" (error book), valid until dateThru.
 * The package list adds a row of type "QJD_STORE" for the store link.
 */
public class Purchases {
    private String type;
    private long dateThru;
    private String comment;
    private String icon;
    /**
     * The field has the same name as its type; Java tells them apart by context, so
     * CTBShipmentInfo in the getter's return is the field.
     */
    private CTBShipmentInfo CTBShipmentInfo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDateThru() {
        return dateThru;
    }

    public String getComment() {
        return comment;
    }

    public String getIcon() {
        return icon;
    }

    public CTBShipmentInfo getCTBShipmentInfo() {
        return CTBShipmentInfo;
    }
}
