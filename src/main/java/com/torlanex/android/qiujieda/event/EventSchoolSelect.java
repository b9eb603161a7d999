/*
 * Wraps one LocationSchoolItem; the field is named location but is read through getSchool, which
 * returns the same reference.
 */
package com.torlanex.android.qiujieda.event;

import com.torlanex.android.qiujieda.db.model.LocationSchoolItem;

public class EventSchoolSelect {

	private LocationSchoolItem location;
	
	public EventSchoolSelect(LocationSchoolItem location) {
		this.location = location;
	}
	
	public LocationSchoolItem getSchool() {
		return location;
	}

}
