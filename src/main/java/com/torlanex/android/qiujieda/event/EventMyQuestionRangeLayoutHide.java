/*
 * Immutable event holding one string; the constructor's currentPosition argument is stored as
 * optFromWhere and returned by getOptFromWhere.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 点击后退触发的EventBus的后台逻辑Event
 * 
 *
 */
public class EventMyQuestionRangeLayoutHide {

	private String optFromWhere;

	public EventMyQuestionRangeLayoutHide(String currentPosition) {
		this.optFromWhere = currentPosition;
	}

	public String getOptFromWhere() {
		return optFromWhere;
	}

}
