/*
 * Immutable event pairing a problem id string with an int type; the probtype argument becomes
 * pushType, and getQuestionId returns problemid.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 问题被解答了的事件
 * 
 *
 */
public class EventMyQuestionSolved {

	/** 被解答了的问题的questionId */
	private String problemid;

	/** 解答类型 **/
	private int pushType;

	public EventMyQuestionSolved(String problemid, int probtype) {
		this.problemid = problemid;
		this.pushType = probtype;
	}

	public String getQuestionId() {
		return problemid;
	}

	public int getPushType() {
		return pushType;
	}

}
