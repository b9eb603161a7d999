/*
 * Mutable event that pairs a button action string with a never-show-again flag; the constructor
 * sets both, and setters can replace either one later.
 */
package com.torlanex.android.qiujieda.event;

public class EventCaptureGuide
{
	private String action;// 按钮具体操作
	private boolean neverShow;// 是否不再提示

	public EventCaptureGuide(String action, boolean neverShow)
	{
		this.action = action;
		this.neverShow = neverShow;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public boolean isNeverShow()
	{
		return neverShow;
	}

	public void setNeverShow(boolean neverShow)
	{
		this.neverShow = neverShow;
	}

}
