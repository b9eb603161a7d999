/*
 * Search result for one question: totalvisits, id, webid, stmt and hard, plus lists of solutions,
 * top and similar papers, knowledge points, related URLs and esList entries.
 */
package com.torlanex.android.qiujieda.model;

import com.torlanex.android.qiujieda.net.model.AnswerModel;
import com.torlanex.android.qiujieda.net.model.SearchQuestionResultModel;

import java.util.List;

public class SearchResultInfo {

	public int totalvisits;
	public String id;
	public String webid;
	public String stmt;
	/**
	 * Byte range, like hard in ProblemItem.
	 */
	public byte hard;
	public List<AnswerModel> solutions;
	public List<PaperItem> papertop;
	public List<PaperItem> simpapers;
	public List<KnowledgePointInfo> kplist;
	public List<RelatedUrlInfo> relatedurllist;
	public List<SearchQuestionResultModel> esList;

}
