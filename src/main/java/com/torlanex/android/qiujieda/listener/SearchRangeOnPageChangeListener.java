/*
 * Reports grade-page changes of a ViewPager as EventBus events; only a page selection matters
 * here, so both scroll callbacks do nothing.
 */
package com.torlanex.android.qiujieda.listener;

import android.support.v4.view.ViewPager;

import com.torlanex.android.qiujieda.event.EventSearchRangeLayoutGradeChange;

import de.greenrobot.event.EventBus;

/**
 * 搜索范围年级页的切换监听：翻到某页即发出该页的序号（0 小学、1 初中、2 高中）。
 */
public class SearchRangeOnPageChangeListener implements ViewPager.OnPageChangeListener {

	/**
	 * The pager whose current item is read when a page is selected; it must be the same pager this
	 * listener is attached to.
	 */
	private ViewPager viewPager;

	public SearchRangeOnPageChangeListener(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public void onPageSelected(int position) {
		// The event carries the pager's current item, not the position argument.
		EventBus.getDefault().post(new EventSearchRangeLayoutGradeChange(viewPager.getCurrentItem()));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
