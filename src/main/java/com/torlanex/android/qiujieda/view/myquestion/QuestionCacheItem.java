/*
 * Holds a question id together with that question's detail JSON text; both are set once by the
 * constructor and only read back, since there are no setters.
 */
package com.torlanex.android.qiujieda.view.myquestion;

/**
 * 问题详情缓存项：问题id和详情json
 */
public class QuestionCacheItem {

	private String questionId;

	private String questionDetails;

	public QuestionCacheItem(String questionId, String questionDetails) {
		this.questionId = questionId;
		this.questionDetails = questionDetails;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getQuestionDetails() {
		return questionDetails;
	}
}
