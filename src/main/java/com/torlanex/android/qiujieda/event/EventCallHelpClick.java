/*
 * Carries the tapped help option's position, fixed at construction.
 */
package com.torlanex.android.qiujieda.event;

/**
 * Posted by CallHelpDialogFragment with the position of the tapped help option.
 */
public class EventCallHelpClick
{
	private int position;

	public EventCallHelpClick(int position)
	{
		this.position = position;
	}
}
