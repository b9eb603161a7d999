/*
 * Wraps one writable SQLite database that holds province, city and school tables, opened through
 * the helper chosen by the type given to the constructor. Callers insert rows and look them up by
 * id, by name or by parent id, using the SQL text and column names from the ProvinceTb, CityTb and
 * SchoolTb constants. Transactions are left to the caller: beginTransaction, then
 * setTransactionSuccessful once the work succeeds, then endTransaction, which commits only when
 * the transaction was marked successful. Call close when done.
 */
package com.torlanex.android.qiujieda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlanex.android.qiujieda.db.model.CityItem;
import com.torlanex.android.qiujieda.db.model.ProvinceItem;
import com.torlanex.android.qiujieda.db.model.SchoolItem;
import com.torlanex.android.qiujieda.db.tb.CityTb;
import com.torlanex.android.qiujieda.db.tb.ProvinceTb;
import com.torlanex.android.qiujieda.db.tb.SchoolTb;
import com.torlanex.android.qiujieda.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DBService {

	private SQLiteDatabase db;
	private SchoolDBOpenHelper schoolDBHelper;
	private QjdDBOpenHelper qjdDBHelper;

	/**
	 * The database is opened right away through the helper that matches the type. Only that
	 * helper's field is set, and close relies on this to know which helper to release.
	 */
	public DBService(Context context, Utils.DBType type) {
		if (type == Utils.DBType.SchoolDB) {
			this.schoolDBHelper = new SchoolDBOpenHelper(context);
			this.db = schoolDBHelper.getWritableDatabase();
		} else if (type == Utils.DBType.qjdDB) {
			this.qjdDBHelper = new QjdDBOpenHelper(context);
			this.db = qjdDBHelper.getWritableDatabase();
		}
	}

	/**
	 * 开始事务
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	/**
	 * 设置事务标志为成功
	 */
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	/**
	 * 结束事务
	 */
	public void endTransaction() {
		db.endTransaction();
	}

	/**
	 * 关闭数据库 避免资源泄露
	 */
	public void close() {
		// The database handle is closed before its helper, and the null checks skip the helper
		// that was not created for this type.
		db.close();
		if (schoolDBHelper != null)
			schoolDBHelper.close();
		if (qjdDBHelper != null)
			qjdDBHelper.close();
	}

	/**
	 * @category t_province
	 */
	public long insertProvinceTb(ProvinceItem province) {
		// 通过ContentValues对象来存储需要 存入的数据
		ContentValues cv = new ContentValues();
		cv.put(ProvinceTb.ID, province.id);
		cv.put(ProvinceTb.NAME, province.name);
		// Returns the new row id, or -1 if SQLite rejects the row, for example when the id already
		// exists as the primary key.
		return db.insert(ProvinceTb.PROVINCETB, null, cv);
	}

	/**
	 * @category t_city
	 */
	public long insertCityTb(CityItem city) {
		ContentValues cv = new ContentValues();
		cv.put(CityTb.ID, city.id);
		cv.put(CityTb.PROVINCEID, city.provinceId);
		cv.put(CityTb.NAME, city.name);
		return db.insert(CityTb.CITYTB, null, cv);
	}

	/**
	 * @category t_school
	 */
	public long insertSchoolTb(SchoolItem school) {
		ContentValues cv = new ContentValues();
		cv.put(SchoolTb.ID, school.id);
		cv.put(SchoolTb.CITYID, school.cityId);
		cv.put(SchoolTb.NAME, school.name);
		return db.insert(SchoolTb.SCHOOLTB, null, cv);
	}

	/**
	 * Always returns an item. If no row matches, its id stays 0 and its name null, so callers must
	 * check those fields rather than test for null. Cursor columns 0 and 1 follow the query's id,
	 * name order.
	 */
	public ProvinceItem findProvinceById(long id) {
		ProvinceItem item = new ProvinceItem();
		Cursor cursor = db.rawQuery(ProvinceTb.FIND_PROVINCE_BY_ID,
				new String[] { String.valueOf(id) });
		if (cursor.moveToNext()) {
			item.id = cursor.getInt(0);
			item.name = cursor.getString(1);
		}
		cursor.close();
		return item;
	}

	public ProvinceItem findProvinceByName(String name) {
		ProvinceItem item = new ProvinceItem();
		Cursor cursor = db.rawQuery(ProvinceTb.FIND_PROVINCE_BY_NAME,
				new String[] { name });
		if (cursor.moveToNext()) {
			item.id = cursor.getInt(0);
			item.name = cursor.getString(1);
		}
		cursor.close();
		return item;
	}

	public List<ProvinceItem> findProvinces() {
		List<ProvinceItem> provinces = new ArrayList<ProvinceItem>();
		Cursor cursor = db.rawQuery(ProvinceTb.FIND_ALL_PROVINCE, null);
		// An empty result gives null, not an empty list. Otherwise rows are read in query order,
		// and the cursor is closed on both paths.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				ProvinceItem item = new ProvinceItem();
				item.id = cursor.getInt(0);
				item.name = cursor.getString(1);
				provinces.add(item);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
			provinces = null;
		}
		return provinces;
	}
	
	/**
	 * Works like the province lookups: a city that is not found comes back with id and provinceId
	 * 0 and name null. Columns are read as id, provinceId, name, in the query's order.
	 */
	public CityItem findCityById(long id){
		CityItem item = new CityItem();
		Cursor cursor = db.rawQuery(CityTb.FIND_CITY_BY_ID, new String[] { String.valueOf(id) });
		if(cursor.moveToNext()) {
			item.id = cursor.getInt(0);
			item.provinceId = cursor.getInt(1);
			item.name = cursor.getString(2);
		}
		cursor.close();
		return item;
	}
	public CityItem findCityByName(String name){
		CityItem item = new CityItem();
		Cursor cursor = db.rawQuery(CityTb.FIND_CITY_BY_NAME, new String[] { String.valueOf(name) });
		if(cursor.moveToNext()) {
			item.id = cursor.getInt(0);
			item.provinceId = cursor.getInt(1);
			item.name = cursor.getString(2);
		}
		cursor.close();
		return item;
	}
	/**
	 * Returns every city whose provinceId equals id, or null when there are none.
	 */
	public List<CityItem> findCitysByProvinceId(long id) {
		List<CityItem> cities = new ArrayList<CityItem>();
		Cursor cursor = db.rawQuery(CityTb.FIND_CITYS_BY_PROVINCEID, new String[] { String.valueOf(id) });
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			do{
				CityItem city = new CityItem();
				city.id = cursor.getInt(0);
				city.provinceId = cursor.getInt(1);
				city.name = cursor.getString(2);
				cities.add(city);
			}while (cursor.moveToNext()) ;
			cursor.close();
		}else {
			cursor.close();
			cities = null;
		}
		return cities;
	}
	
	/**
	 * A school that is not found comes back with id and cityId 0 and name null.
	 */
	public SchoolItem findSchoolById(long id){
		SchoolItem item = new SchoolItem();
		Cursor cursor = db.rawQuery(SchoolTb.FIND_SCHOOL_BY_ID, 
				new String[] { String.valueOf(id) });
		if(cursor.moveToNext())   {
			item.id = cursor.getInt(0);
			item.cityId = cursor.getInt(1);
			item.name = cursor.getString(2);
		}
		cursor.close();
		return item;
	}
	
	public SchoolItem findSchoolByName(String name){
		SchoolItem item = new SchoolItem();
		Cursor cursor = db.rawQuery(SchoolTb.FIND_SCHOOL_BY_NAME, new String[] { name });
		if(cursor.moveToNext()) {
			item.id = cursor.getInt(0);
			item.cityId = cursor.getInt(1);
			item.name = cursor.getString(2);
		}
		cursor.close();
		return item;
	}
	/**
	 * Returns all schools whose cityId equals id, or null when there are none.
	 */
	public List<SchoolItem> findSchoolsByCityId(long id) {
		List<SchoolItem> cities = new ArrayList<SchoolItem>();
		Cursor cursor = db.rawQuery(SchoolTb.FIND_SCHOOLS_BY_CITYID, new String[] { String.valueOf(id) });
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			do{
				SchoolItem city = new SchoolItem();
				city.id = cursor.getInt(0);
				city.cityId = cursor.getInt(1);
				city.name = cursor.getString(2);
				cities.add(city);
			}while (cursor.moveToNext()) ;
			cursor.close();
		}else {
			cursor.close();
			cities = null;
		}
		return cities;
	}

}
