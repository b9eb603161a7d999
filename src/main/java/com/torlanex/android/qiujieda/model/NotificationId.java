/*
 * Holds one int id for each notification kind: system message, question and daily.
 */
package com.torlanex.android.qiujieda.model;

public class NotificationId {

	// 对应每个通知ID
	public int systemMessageId;
	public int questionId;
	public int dailyId;

}
