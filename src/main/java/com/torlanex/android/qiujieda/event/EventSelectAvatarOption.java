/*
 * Immutable event holding one int option, set only at construction.
 */
package com.torlanex.android.qiujieda.event;

public class EventSelectAvatarOption
{
	private int option;

	public EventSelectAvatarOption(int option)
	{
		this.option = option;
	}

	public int getOption()
	{
		return option;
	}
}
