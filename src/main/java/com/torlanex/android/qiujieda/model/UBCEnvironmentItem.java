/*
 * Environment record whose type is fixed to "1", while UBCEventItem uses "2" and UBCFlowItem uses
 * "3". The constructor fixes type, ostype and appversion and copies device, time, network, token,
 * assist and screen values from its arguments.
 */
package com.torlanex.android.qiujieda.model;

public class UBCEnvironmentItem {

	/**
	 * 1
	 */
	public String type;
	// devicetime
	public String devicetime;
	public String deviceid;
	public String devicetype;
	/**
	 * 1 android
	 */
	public String ostype;
	// osversion
	public String osversion;
	// appversion
	public String appversion;
	// nettype
	public String nettype;
	public String usertoken;
	public String assist;
	/**
	 * 400x600
	 */
	public String screen;

	public UBCEnvironmentItem(String devicetime, String deviceid,
			String devicetype, String osversion, String nettype,
			String usertoken, String assist, String screen) {
		super();
		this.type = "1";
		this.devicetime = devicetime;
		this.deviceid = deviceid;
		this.devicetype = devicetype;
		// The os type is always "1"; no argument sets it.
		this.ostype = "1";
		this.osversion = osversion;
		// The app version is a fixed literal, not a constructor argument.
		this.appversion = "2.4.4";
		this.nettype = nettype;
		this.usertoken = usertoken;
		this.assist = assist;
		this.screen = screen;
	}

}
