package com.torlanex.android.qiujieda.event;

/**
 * 删除我的提问中的问答题的事件
 *
 */
public class EventDeleteMyQuestion {

}
