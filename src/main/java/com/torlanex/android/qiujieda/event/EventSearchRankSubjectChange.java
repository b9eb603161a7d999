/*
 * Immutable event carrying an int grade and an int subject together; the constructor fixes both,
 * and each has its own getter.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 搜索排行榜界面中的subject变化的event
 * 
 *
 */
public class EventSearchRankSubjectChange {
	private int grade;
	private int subject;

	public EventSearchRankSubjectChange(int grade, int subject) {
		this.grade = grade;
		this.subject = subject;
	}

	public int getGrade() {
		return grade;
	}

	public int getSubject() {
		return subject;
	}

}
