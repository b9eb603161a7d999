/*
 * The signed-in customer's profile, plus a read-only coin balance and purchase list; every field
 * but coin and purchases has a setter, so profile edits change this object in place.
 */
package com.torlanex.android.qiujieda.model.newmodel;

import java.util.List;

/**
 * The signed-in customer's profile. gender: 0 unknown, 1 male, 2 female; cityId -1 when none;
 * gradeId 0-12; schoolType "0"-"3".
 */
public class CustomerInfoItem {
    private String name;
    private String phoneNumber;
    private String qq;
    private String avatarUrl;
    private String schoolName;
    private int gender;
    /**
     * Starts at -1, the "none" value, so an object whose city was never set reads as having no
     * city rather than city id 0.
     */
    private int cityId = -1;
    private int schoolId;
    /**
     * Unlike schoolType the grade is an int; compare gradeId as a number, but schoolType with
     * equals on strings such as "2", not with ==.
     */
    private int gradeId;
    private String schoolType;
    /**
     * Coin balance, with no setter: nothing in this class changes it.
     */
    private int coin;
    private List<Purchases> purchases;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getSchoolType() {
        return schoolType;
    }

    public void setSchoolType(String schoolType) {
        this.schoolType = schoolType;
    }

    public int getCoin() {
        return coin;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this object; it
     * is null if never filled.
     */
    public List<Purchases> getPurchases() {
        return purchases;
    }
}
