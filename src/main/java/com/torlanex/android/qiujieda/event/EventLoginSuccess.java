/*
 * Fieldless event; its type alone tells receivers what happened.
 */
package com.torlanex.android.qiujieda.event;

public class EventLoginSuccess {
	
	public EventLoginSuccess(){

	}
}
