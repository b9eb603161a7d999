/*
 * Wraps one LocationItem chosen at construction; the getter returns that same reference, so all
 * receivers share the object.
 */
package com.torlanex.android.qiujieda.event;

import com.torlanex.android.qiujieda.db.model.LocationItem;

public class EventLocationSelect {

	private LocationItem location;
	
	public EventLocationSelect(LocationItem location) {
		this.location = location;
	}
	
	public LocationItem getLocation() {
		return location;
	}

}
