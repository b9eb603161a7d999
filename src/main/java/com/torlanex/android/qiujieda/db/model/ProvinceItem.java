/*
 * Plain row of the province table, filled in by the DBService lookups.
 */
package com.torlanex.android.qiujieda.db.model;

public class ProvinceItem {
	/** 省id  */
	public int id;
	/** 省name  */
	public String name;
}
