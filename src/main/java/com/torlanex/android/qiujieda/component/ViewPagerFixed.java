/*
 * Wraps ViewPager's touch handling so that an IllegalArgumentException from either touch path is
 * printed and the event is treated as unhandled, instead of crashing.
 */
package com.torlanex.android.qiujieda.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 屏蔽多点触控时ViewPager抛出的IllegalArgumentException (pointerIndex out of range)
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception; false reports the event as not consumed.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Returning false here leaves the event to the child views instead of intercepting it.
		return false;
	}
}
