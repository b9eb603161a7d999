/*
 * Immutable event holding one int charge order id, set only in the constructor.
 */
package com.torlanex.android.qiujieda.event;

public class EventChargeOrderId
{
	private int chargeOrderId;
	
	public EventChargeOrderId(int chargeOrderId)
	{
		this.chargeOrderId = chargeOrderId;
	}
	
	public int getChargeOrderId()
	{
		return chargeOrderId;
	}
}
