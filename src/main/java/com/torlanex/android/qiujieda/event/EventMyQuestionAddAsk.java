/*
 * Immutable event carrying one problem id string, set once in the constructor.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 我的提问中添加提问成功
 * 
 *
 */
public class EventMyQuestionAddAsk {

	private String problemId;

	public EventMyQuestionAddAsk(String problemId) {
		this.problemId = problemId;
	}

	public String getProblemId() {
		return problemId;
	}

}
