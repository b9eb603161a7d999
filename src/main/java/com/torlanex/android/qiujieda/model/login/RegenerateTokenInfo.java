/*
 * Mutable holder for three strings (phonenumber, type and registersource), each read and written
 * through a plain getter and setter with no checks; all stay null until set.
 */
package com.torlanex.android.qiujieda.model.login;

public class RegenerateTokenInfo {
    private String phonenumber;
    private String type;
    private String registersource;

    public String getPhoneNumber() {
        return phonenumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phonenumber = phoneNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRegistersource() {
        return registersource;
    }

    public void setRegistersource(String registersource) {
        this.registersource = registersource;
    }
}
