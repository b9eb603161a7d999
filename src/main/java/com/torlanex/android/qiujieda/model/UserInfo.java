/*
 * Profile record: picture URL, display name, phone number, gender, grade id, school id, type and
 * display name, city id, and qq.
 */
package com.torlanex.android.qiujieda.model;

public class UserInfo {

	public String pictureurl;
	public String displayname;
	public String phonenumber;
	public String gender;
	public int gradeid;
	public long schoolid;
	public int schoolType;
	public String schoolDisplayName;
	public long cityid;
	public String qq;

}
