/*
 * Carries the chosen option as an int, fixed at construction and read back with getEvent.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 拍照提交前模糊判断的选择：0 重新裁剪，1 重新拍摄，2 仍然提交
 */
public class EventBlurOrNot {

	private int event;

	public EventBlurOrNot(int event) {
		this.event = event;
	}

	public int getEvent() {
		return event;
	}
}
