/*
 * Immutable event carrying one int gender value fixed at construction.
 */
package com.torlanex.android.qiujieda.event;

public class EventSelectGender
{
	private int gender;
	
	public EventSelectGender(int gender)
	{
		this.gender = gender;
	}
	
	public int getGender()
	{
		return gender;
	}
}
