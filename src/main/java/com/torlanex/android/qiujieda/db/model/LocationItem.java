/*
 * Pairs a province with a city, and the constructor stores both references as given.
 */
package com.torlanex.android.qiujieda.db.model;

public class LocationItem {
	public ProvinceItem province;
	public CityItem city;
	public LocationItem(ProvinceItem province, CityItem city) {
		this.province = province;
		this.city = city;
	}
}
