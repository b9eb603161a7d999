/*
 * Carries a search-result Bundle set at construction; getSearchResult returns that same reference,
 * not a copy.
 */
package com.torlanex.android.qiujieda.event;

import android.os.Bundle;

public class EventMyQuestionGetSearchResult {

	/** 搜索结果 */
	private Bundle searchResultBundle;

	public EventMyQuestionGetSearchResult(Bundle searchResultBundle) {
		this.searchResultBundle = searchResultBundle;
	}

	public Bundle getSearchResult() {
		return searchResultBundle;
	}
}
