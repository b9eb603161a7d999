/*
 * Title and URL pair, used in SearchResultInfo's relatedurllist.
 */
package com.torlanex.android.qiujieda.model;

public class RelatedUrlInfo {
	public String title;
	public String url;
}
