/*
 * Fieldless event; creating it needs no arguments and sets no state.
 */
package com.torlanex.android.qiujieda.event;

public class EventLoadingDialogDismiss {
	
	/**
	 * 通知关闭LoadingDialog的Event
	 */
	public EventLoadingDialogDismiss(){
		
	}
	
}
