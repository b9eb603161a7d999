/*
 * Mutable public fields, set by the constructor and read directly; type tells a reader how to
 * treat msg.
 */
package com.torlanex.android.qiujieda.model;

/**
 * 相关推荐列表的一行。type：1 相似试卷标题，2 试卷（msg 为试卷 id），3 相关链接标题，4 链接（msg 为网址）。
 */
public class RelatedModel {
	public String title;
	public String msg;
	public int type;

	public RelatedModel(String title, String msg, int type) {
		this.title = title;
		this.msg = msg;
		this.type = type;
	}
}
