/*
 * Mutable holder for one paper list row; the constructor sets every public field except
 * description, which stays null until assigned.
 */
package com.torlanex.android.qiujieda.view.paper;

public class PaperListItem{
	public String displaystr;
	public String id;
	public String webid;
	public int hard;
	public String type;
	public String description;
	public PaperListItem(String displaystr,String id,String webid,int hard,String type) {
		this.displaystr = displaystr;
		this.id = id;
		this.webid = webid;
		this.hard = hard;
		this.type = type;
	}
}
