/*
 * Holds a school with a grade id, grade text and school type, all stored by the constructor
 * exactly as passed.
 */
package com.torlanex.android.qiujieda.db.model;

/**
 * 地址:学校
 */

public class LocationSchoolItem {
	public SchoolItem school;
	public int gradeId;
	public String grade;
	public int schoolType;

	public LocationSchoolItem(SchoolItem school, int gradeId, String grade,
			int schoolType) {
		this.school = school;
		this.gradeId = gradeId;
		this.grade = grade;
		this.schoolType = schoolType;
	}
}
