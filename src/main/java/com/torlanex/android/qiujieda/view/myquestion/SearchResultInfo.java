/*
 * Holds one search result, filled from JSON by Gson.
 */
package com.torlanex.android.qiujieda.view.myquestion;

public class SearchResultInfo {
	public byte hard;
	public String stmt;
	public String webid;
	public int totalvisits;
	public String id;
}
