/*
 * Immutable red-point flag event; the constructor argument always overwrites the false default.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 是否显示红点的事件
 * 
 *
 */
public class EventDailyMWZJShowRedPoint
{

	private boolean show = false;

	public EventDailyMWZJShowRedPoint(boolean isShow)
	{
		this.show = isShow;
	}

	public boolean shouldShowRedPoint()
	{

		return show;
	}
}
