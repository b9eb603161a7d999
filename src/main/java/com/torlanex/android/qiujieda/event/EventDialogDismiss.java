/*
 * Stateless event; its empty constructor stores nothing, so only the type carries meaning.
 */
package com.torlanex.android.qiujieda.event;

public class EventDialogDismiss {
	
	/**
	 * 通知关闭对话框的Event
	 */
	public EventDialogDismiss(){
		
	}
	
}
