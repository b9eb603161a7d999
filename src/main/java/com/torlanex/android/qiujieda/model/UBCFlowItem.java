package com.torlanex.android.qiujieda.model;

public class UBCFlowItem {
	/**
	 * 3
	 */
	public String type;
	/**
	 * flowid 流程id
	 */
	public String flowid;
	/**
	 * flowstatus 流程状态
	 */
	public String flowstatus;
	/**
	 * steptime time of step 每步的时间戳
	 */
	public String steptime;
	/**
	 * stepinfo step info 每步页面的标志信息
	 */
	public String stepinfo;

	public UBCFlowItem(String flowid, String flowstatus, String steptime,
			String stepinfo) {
		super();
		// Always "3". Every step field is stored exactly as the caller passes it.
		this.type = "3";
		this.flowid = flowid;
		this.flowstatus = flowstatus;
		this.steptime = steptime;
		this.stepinfo = stepinfo;
	}
}
