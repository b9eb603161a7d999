package com.torlanex.android.qiujieda.model;

public class UBCEventItem {

	/**
	 * 2
	 */
	public String type;
	public String devicetime;
	public String deviceid;
	/**
	 * onclick longclick keypress tap swipeup <br>
	 * swipedown swipeleft swiperight
	 */
	public String eventtype;
	/**
	 * event source:Destination listView etc
	 */
	public String eventsource;
	/**
	 * event X
	 */
	public String eventx;
	/**
	 * event Y
	 */
	public String eventy;
	/**
	 * current view
	 */
	public String currentview;

	public UBCEventItem(String devicetime, String deviceid, String eventtype,
			String eventsource, String eventx, String eventy,
			String currentview) {
		super();
		// Always "2". Coordinates are strings, so callers format them before building the record.
		this.type = "2";
		this.devicetime = devicetime;
		this.deviceid = deviceid;
		this.eventtype = eventtype;
		this.eventsource = eventsource;
		this.eventx = eventx;
		this.eventy = eventy;
		this.currentview = currentview;
	}

}
