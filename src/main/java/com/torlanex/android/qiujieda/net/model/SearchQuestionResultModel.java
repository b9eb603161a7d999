/*
 * Public-field search hit: ids, subject, a double score, total visits, display string and an int
 * hard.
 */
package com.torlanex.android.qiujieda.net.model;

public class SearchQuestionResultModel {
    public String id;
    public String subject;
    public double score;
    public String webid;
    public long totalvisits;
    public String displayStr;

    public int hard;
}
