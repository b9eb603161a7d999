/*
 * Wraps one Android Bundle of human-answer results; the getter returns that same Bundle, so a
 * change made by one receiver is seen by the others.
 */
package com.torlanex.android.qiujieda.event;

import android.os.Bundle;

/**
 * 获取到人工解答结果的事件
 * 
 *
 */
public class EventMyQuestionGetHumanResult {

	/** 搜索结果 */
	private Bundle humanSearchResult;

	public EventMyQuestionGetHumanResult(Bundle humanSearchResult) {
		this.humanSearchResult = humanSearchResult;
	}

	public Bundle getHumanSearchResult() {
		return humanSearchResult;
	}
}
