/*
 * Supplies the province table's name, columns and SQL. Every select returns id then name, which
 * matches cursor indexes 0 and 1 in DBService.
 */
package com.torlanex.android.qiujieda.db.tb;

public class ProvinceTb {
	public static final String PROVINCETB = "t_province";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String CREATE_PROVINCE_TB = "CREATE TABLE IF NOT EXISTS "
			+ PROVINCETB + " (" + ID + " integer primary key , " + NAME
			+ " varchar(32))";
	public static final String DROP_PROVINCE_TB = "DROP TABLE IF EXISTS "
			+ PROVINCETB;
	public static final String FIND_ALL_PROVINCE = "select " + ID + "," + NAME
			+ " from " + PROVINCETB;
	/**
	 * The ? placeholder is filled from the bind arguments that DBService passes, so the value is
	 * not spliced into the SQL text.
	 */
	public static final String FIND_PROVINCE_BY_ID = "select " + ID + "," + NAME
			+ " from " + PROVINCETB + " where " + ID + "=?";
	public static final String FIND_PROVINCE_BY_NAME = "select " + ID + ","
			+ NAME + " from " + PROVINCETB + " where " + NAME + "=?";
}
