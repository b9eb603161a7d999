/*
 * Event with a comment string and a long time, exposed as public mutable fields without getters.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 我的提问的点评发生改变的事件
 * 
 *
 */
public class EventMyQuestionCommentChanged {

	public String comment;
	public long time;

	public EventMyQuestionCommentChanged(String comment,long time) {
		this.comment = comment;
		this.time=time;
	}

}
