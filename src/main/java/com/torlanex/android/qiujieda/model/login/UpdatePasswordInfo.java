/*
 * Carries the fields of a register or password-change request; like LoginInfo it has only setters,
 * and any field left unset stays null.
 */
package com.torlanex.android.qiujieda.model.login;

/**
 * Body of register / updatepassword: token is the SMS verification code.
 */
public class UpdatePasswordInfo {
    /**
     * All six fields are Strings, so numbers such as the phone number and the verification code
     * travel as text.
     */
    private String phonenumber;
    private String token;
    private String password;
    private String devicetoken;
    private String registersource;
    private String version;

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDevicetoken(String devicetoken) {
        this.devicetoken = devicetoken;
    }

    public void setRegistersource(String registersource) {
        this.registersource = registersource;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
