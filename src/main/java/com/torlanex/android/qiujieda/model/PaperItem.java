/*
 * Paper list entry with creation time, display name, id and total visit count.
 */
package com.torlanex.android.qiujieda.model;

public class PaperItem {
	public long createtime;
	public String displayName;
	public String id;
	public long totalvisits;
}
