/*
 * Pairs a list row position with the question id shown in that row; both are fixed at
 * construction.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 请求删除我的提问列表中某一行的问题
 */
public class EventDeleteMyQuestionById {

	private int position;

	private String questionId;

	public EventDeleteMyQuestionById(int position, String questionId) {
		this.position = position;
		this.questionId = questionId;
	}

	public int getPosition() {
		return position;
	}

	public String getQuestionId() {
		return questionId;
	}
}
