/*
 * Holds the city table's name, column names and SQL text used by DBService. Each query selects id,
 * provinceId, name in that order, which fixes the cursor column indexes that readers use.
 */
package com.torlanex.android.qiujieda.db.tb;

public class CityTb {
	public static final String CITYTB = "t_city";
	public static final String ID = "id";
	public static final String PROVINCEID = "provinceId";
	public static final String NAME = "name";
	/**
	 * IF NOT EXISTS lets this statement run again without error. Because id is the integer primary
	 * key, inserting a duplicate id fails.
	 */
	public static final String CREATE_CITY_TB = "CREATE TABLE IF NOT EXISTS "
			+ CITYTB + " (" + ID + " integer primary key , " + PROVINCEID
			+ " integer , " + NAME + " varchar(32))";
	public static final String DROP_CITY_TB = "DROP TABLE IF EXISTS " + CITYTB;
	public static final String FIND_ALL_CITY = "select " + ID + "," + PROVINCEID + ","
			+ NAME + " from " + CITYTB;
	public static final String FIND_CITY_BY_ID = "select " + ID + "," + PROVINCEID + ","
			+ NAME + " from " + CITYTB + " where " + ID + "=?";
	public static final String FIND_CITY_BY_NAME = "select " + ID + "," + PROVINCEID + ","
			+ NAME + " from " + CITYTB + " where " + NAME + "=?";
	public static final String FIND_CITYS_BY_PROVINCEID = "select " + ID + "," + PROVINCEID + ","
			+ NAME + " from " + CITYTB + " where " + PROVINCEID + "=?";
}
