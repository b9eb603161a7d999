/*
 * Serves a fixed list of pre-built views as ViewPager pages. Each page object is the view itself,
 * which is added to the container when the page is created and removed when it is destroyed.
 */
package com.torlanex.android.qiujieda.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 搜索范围的年级页：每页是一个科目格子，页标题取自 titles（与页一一对应）。
 */
public class SearchRangeViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private String[] titles;

	public SearchRangeViewPagerAdapter(List<View> views, String[] titles) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * A view can have only one parent, so each entry must be a distinct view not attached
	 * elsewhere, or addView throws.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
