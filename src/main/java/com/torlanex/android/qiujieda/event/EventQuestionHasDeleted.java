/*
 * Marker event without fields; only its type matters to receivers.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 问题已经被删除的事件
 * 
 *
 */
public class EventQuestionHasDeleted {

	public EventQuestionHasDeleted() {
		
	}

}
