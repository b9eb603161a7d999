/*
 * Immutable event with one string, set at construction and readable only through getFromWhere.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 登录流程中途取消的事件
 * 
 *
 */
public class EventLoginCancel {
	
	/** 取消登录的来源 */
	private String fromWhere;
	
	public EventLoginCancel(String fromWhere) {
		this.fromWhere = fromWhere;
	}
	
	public String getFromWhere() {
		return fromWhere;
	}
	
	
}
