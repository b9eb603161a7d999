/*
 * Public-field record: subject, ids, display string, an int hard, and long visit counts for the
 * total, month, week, day and recommend periods.
 */
package com.torlanex.android.qiujieda.net.model;

public class RankingModel {
    public String subject;
    public long totalVisits;
    public long monthlyVisits;
    public long weeklyVisits;
    public long dailyVisits;
    public long recommendVisits;
    public String webid;
    public String id;
    public String displayStr;

    public int hard;
}
