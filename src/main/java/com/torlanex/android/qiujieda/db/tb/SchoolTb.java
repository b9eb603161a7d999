/*
 * Supplies the school table's name, columns and SQL for DBService. Each select returns id, cityId,
 * name, the order in which cursor columns 0 to 2 are read.
 */
package com.torlanex.android.qiujieda.db.tb;

public class SchoolTb {
	public static final String SCHOOLTB = "t_school";
	public static final String ID= "id";
	public static final String CITYID= "cityId";
	public static final String NAME= "name";
	/**
	 * School names are declared varchar(64), against 32 for provinces and cities, though SQLite
	 * does not enforce declared lengths.
	 */
	public static final String CREATE_SCHOOL_TB= "CREATE TABLE IF NOT EXISTS " + 
			SCHOOLTB + " (" + ID + " integer primary key , " + 
			CITYID + " integer , " +
			NAME + " varchar(64))";
	public static final String DROP_SCHOOL_TB = "DROP TABLE IF EXISTS " + SCHOOLTB;
	public static final String FIND_SCHOOL_BY_ID = "select " + ID + "," + CITYID + ","
			+ NAME + " from " + SCHOOLTB + " where " + ID + "=?";
	public static final String FIND_SCHOOLS_BY_CITYID = "select " + ID + "," + CITYID + ","
			+ NAME + " from " + SCHOOLTB + " where " + CITYID + "=?";
	public static final String FIND_SCHOOL_BY_NAME = "select " + ID + "," + CITYID + ","
			+ NAME + " from " + SCHOOLTB + " where " + NAME + "=?";

}
