/*
 * Category with an int id, name, style string and its list of ArticleInfo entries.
 */
package com.torlanex.android.qiujieda.model;

import java.util.List;

public class DailyCategoryInfo {
	public int id;
	public String name;
	public String style;
	public List<ArticleInfo> articles;
}
