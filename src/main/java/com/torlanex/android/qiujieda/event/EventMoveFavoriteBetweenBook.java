/*
 * Marker event with no data; the constructor body is empty.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 在收藏本之间移动题目成功后的事件
 * 
 *
 */
public class EventMoveFavoriteBetweenBook {

	public EventMoveFavoriteBetweenBook() {
		
		
	}

}
