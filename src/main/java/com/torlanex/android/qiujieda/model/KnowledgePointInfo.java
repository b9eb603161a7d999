/*
 * Tree node: each point keeps its parentid and a nested subkplist of the same type.
 */
package com.torlanex.android.qiujieda.model;

import java.util.List;

public class KnowledgePointInfo {

	public int id;
	public String title;
	public String url;
	public int parentid;
	public List<KnowledgePointInfo> subkplist;

}
