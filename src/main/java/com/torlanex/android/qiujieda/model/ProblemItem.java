/*
 * Record for one question in a list, where vote, status, subject, grade and knowledge points are
 * strings and every time is a long.
 */
package com.torlanex.android.qiujieda.model;

public class ProblemItem {
	public long lastcustomertime;
	public String id;
	public String vote;
	public String status;
	public long createtime;
	public long lastupdatetime;
	/**
	 * hard is a byte, so its value must fit in -128 to 127.
	 */
	public byte hard;
	public String subject;
	public String grade;
	public String knowledgepointlist;
	public String comment;
	public long commenttime;
	public int additionalStatus;

	public String contentimageurl;
	public boolean hurriedup;
	public String adminName;
}
