/*
 * Creates the province, city and school tables when the database is new. When the stored version
 * is older than VERSION, it drops and recreates all three tables, discarding their rows.
 */
package com.torlanex.android.qiujieda.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlanex.android.qiujieda.db.tb.CityTb;
import com.torlanex.android.qiujieda.db.tb.ProvinceTb;
import com.torlanex.android.qiujieda.db.tb.SchoolTb;

/**
 * Opens school.db (provinces, cities, schools), which QiuJieDaApp copies from the assets into the
 * app's databases folder. The copy carries user_version = VERSION, so it is opened as it is; with
 * no copy the three tables are created empty.
 */
public class SchoolDBOpenHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "school.db";
	public static final int VERSION = 1;

	public SchoolDBOpenHelper(Context context) {
		this(context, DB_NAME);
	}

	/** A database of the same three tables under another name. */
	protected SchoolDBOpenHelper(Context context, String name) {
		// No cursor factory is given. The file's stored version is compared with VERSION to decide
		// whether onCreate, onUpgrade or neither runs.
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ProvinceTb.CREATE_PROVINCE_TB);
		db.execSQL(CityTb.CREATE_CITY_TB);
		db.execSQL(SchoolTb.CREATE_SCHOOL_TB);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any rows in the three tables are lost on upgrade, since they are recreated empty.
		db.execSQL(ProvinceTb.DROP_PROVINCE_TB);
		db.execSQL(CityTb.DROP_CITY_TB);
		db.execSQL(SchoolTb.DROP_SCHOOL_TB);
		onCreate(db);
	}
}
