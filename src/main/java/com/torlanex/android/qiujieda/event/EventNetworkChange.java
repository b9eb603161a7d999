/*
 * Holds an Android NetworkInfo that is set through setNetwork, both in the constructor and
 * afterwards, so the carried state can be replaced after creation.
 */
package com.torlanex.android.qiujieda.event;

import android.net.NetworkInfo;

/**
 * 网络变更通知事件
 */
public class EventNetworkChange
{
	/** 当前网络状态 */
	private NetworkInfo network;

	public EventNetworkChange(NetworkInfo network)
	{
		setNetwork(network);
	}

	public NetworkInfo getNetwork()
	{
		return network;
	}

	public void setNetwork(NetworkInfo network)
	{
		this.network = network;
	}
}
