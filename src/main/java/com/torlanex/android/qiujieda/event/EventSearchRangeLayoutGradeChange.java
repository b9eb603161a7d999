/*
 * Immutable event with one int grade, read back through getCurrentGrade.
 */
package com.torlanex.android.qiujieda.event;

public class EventSearchRangeLayoutGradeChange {
	private int grade;

	public EventSearchRangeLayoutGradeChange(int grade) {
		this.grade = grade;
	}

	public int getCurrentGrade() {
		return grade;
	}

}
