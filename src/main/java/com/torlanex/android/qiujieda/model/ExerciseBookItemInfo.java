/*
 * Record for one exercise book: id, name, cover, update time as a long and an exercise count.
 */
package com.torlanex.android.qiujieda.model;

public class ExerciseBookItemInfo {
	public String id;
	public String name;
	public String cover;
	public long updatetime;
	public int exercisenumber;
}
