/*
 * Message record with title, content and a displaytime held as a long.
 */
package com.torlanex.android.qiujieda.model;

public class MessageItem {

	public String title;
	public String content;
	public long displaytime;
	
}
