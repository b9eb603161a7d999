/*
 * Marker event without fields; only its type carries meaning.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 兑换成功后的响应事件
 * 
 *
 */
public class EventExchangeSuccess {
	public EventExchangeSuccess() {
	}
}
