/*
 * Describes one service entry: a type string, two long bounds serviceFrom and serviceThru (0 until
 * set), and a list of CTBShipmentInfo objects. The list setter stores the reference it is handed,
 * so the caller and this object share one list.
 */
package com.torlanex.android.qiujieda.model.newmodel;

import java.util.List;

public class ServiceInfoItem {
    private String type;
    private long serviceFrom;
    private long serviceThru;
    /**
     * The field has the same name as its element type; inside this class a bare CTBShipmentInfo
     * used as a value means this field, while in type positions it still names the class.
     */
    private List<CTBShipmentInfo> CTBShipmentInfo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getServiceFrom() {
        return serviceFrom;
    }

    public void setServiceFrom(long serviceFrom) {
        this.serviceFrom = serviceFrom;
    }

    public long getServiceThru() {
        return serviceThru;
    }

    public void setServiceThru(long serviceThru) {
        this.serviceThru = serviceThru;
    }

    public List<CTBShipmentInfo> getCTBShipmentInfo() {
        return CTBShipmentInfo;
    }

    public void setCTBShipmentInfo(List<CTBShipmentInfo> CTBShipmentInfo) {
        this.CTBShipmentInfo = CTBShipmentInfo;
    }
}
