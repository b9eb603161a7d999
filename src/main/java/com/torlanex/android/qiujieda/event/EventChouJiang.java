/*
 * Marker event with no fields; receivers react to its type alone.
 */
package com.torlanex.android.qiujieda.event;

public class EventChouJiang
{
	
}
