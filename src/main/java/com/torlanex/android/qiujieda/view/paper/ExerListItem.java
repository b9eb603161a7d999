/*
 * Plain field holder for one exercise, filled by Gson from JSON.
 */
package com.torlanex.android.qiujieda.view.paper;

public class ExerListItem {
	public String id;
	public String webid;
	public String displaystr;
	public int hard;
	public String type;
}
