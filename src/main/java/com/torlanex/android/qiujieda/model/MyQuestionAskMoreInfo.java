/*
 * Record with a title, content, voice string with audioseconds as a double, sender and senderId,
 * singleImage and ask flags, and a URL list.
 */
package com.torlanex.android.qiujieda.model;

import java.util.ArrayList;

public class MyQuestionAskMoreInfo {
	public boolean singleImage;
	public String title;
	public String content;
	public String voice;
	public double audioseconds;
	public String sender;
	public String senderId;
	public boolean ask;
	public ArrayList<String> urls;
}
