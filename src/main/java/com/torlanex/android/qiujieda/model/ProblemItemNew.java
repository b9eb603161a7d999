/*
 * Question list record like ProblemItem, but vote, status, subject and grade are int ids, hard is
 * an int, and adminId is added.
 */
package com.torlanex.android.qiujieda.model;

public class ProblemItemNew {
	// 问题列表新数据模型
	public long lastCustomerTime;
	public String id;
	public int voteId;
	public int statusId;
	public long createTime;
	public long updateTime;
	public int hard;
	public int subjectId;
	public int gradeId;
	public String comment;
	public long commentTime;
	public String imageUrl;
	public boolean hurryup;
	public String adminName;
	public String adminId;
}
