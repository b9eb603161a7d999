/*
 * Immutable event carrying one int avatar id, fixed at construction.
 */
package com.torlanex.android.qiujieda.event;

public class EventQJDAvatarSelect
{
	private int avatarId;

	public EventQJDAvatarSelect(int avatarId)
	{
		this.avatarId = avatarId;
	}

	public int getAvatarId()
	{
		return this.avatarId;
	}
}
