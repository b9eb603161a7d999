package com.torlanex.android.qiujieda.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlanex.android.qiujieda.db.tb.CityTb;
import com.torlanex.android.qiujieda.db.tb.ProvinceTb;
import com.torlanex.android.qiujieda.db.tb.SchoolTb;

/**
 * Opens the app's own database qjd.db (DBService's qjdDB type), with the same three tables as
 * school.db, created empty on first use.
 */
public class QjdDBOpenHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "qjd.db";
	public static final int VERSION = 1;

	public QjdDBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ProvinceTb.CREATE_PROVINCE_TB);
		db.execSQL(CityTb.CREATE_CITY_TB);
		db.execSQL(SchoolTb.CREATE_SCHOOL_TB);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(ProvinceTb.DROP_PROVINCE_TB);
		db.execSQL(CityTb.DROP_CITY_TB);
		db.execSQL(SchoolTb.DROP_SCHOOL_TB);
		onCreate(db);
	}
}
