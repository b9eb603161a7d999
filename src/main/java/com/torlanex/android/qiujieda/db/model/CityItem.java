/*
 * Plain row of the city table: its id, its province's id and its name.
 */
package com.torlanex.android.qiujieda.db.model;

public class CityItem {
	public int id;
	public int provinceId;
	public String name;
}
