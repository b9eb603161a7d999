/*
 * Holds one message of a human answer in public fields: text, image URLs, sender names, avatar,
 * audio link and duration, creation time and a type string.
 */
package com.torlanex.android.qiujieda.view.myquestion;

import java.util.ArrayList;

public class HumanResultInfo {
	public long id;
	public String content;
	public ArrayList<String> images;
	public String senderId;
	public String senderName;
	public String senderNickName;
	public String avatarUrl;
	public String audioUrl;
	public int audioDuration;
	public long createTime;
	public String type;
}
