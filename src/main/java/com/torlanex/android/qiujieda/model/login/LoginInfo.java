/*
 * Carries a phone number, password, device token and version; it has only setters, so Java code
 * can fill the fields but never read them back.
 */
package com.torlanex.android.qiujieda.model.login;

public class LoginInfo {
    private String phonenumber;
    private String password;
    private String devicetoken;
    private String version;

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDevicetoken(String devicetoken) {
        this.devicetoken = devicetoken;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
