/*
 * Immutable event carrying one int subject, set in the constructor and returned by
 * getCurrentSubject.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 搜索范围的科目切换事件的Event
 * 
 *
 */
public class EventSearchRangeLayoutSubjectChange {
	private int subject;

	public EventSearchRangeLayoutSubjectChange(int subject) {
		this.subject = subject;
	}

	public int getCurrentSubject() {
		return subject;
	}

}
