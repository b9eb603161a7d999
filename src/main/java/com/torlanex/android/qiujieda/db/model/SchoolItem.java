/*
 * A plain holder; cityId links a school to its city. The empty constructor leaves the fields at 0
 * and null until they are filled.
 */
package com.torlanex.android.qiujieda.db.model;

/**
 * One row of t_school, also one entry of listSchool.json's "schools" (read by Gson).
 */
public class SchoolItem {
	public int id;
	public int cityId;
	public String name;

	public SchoolItem() {
	}

	public SchoolItem(int id, int cityId, String name) {
		this.id = id;
		this.cityId = cityId;
		this.name = name;
	}
}
