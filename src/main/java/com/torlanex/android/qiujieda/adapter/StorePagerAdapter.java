/*
 * Supplies a ViewPager with one tab per title. The tab count and page titles come straight from
 * the array, and each tab's fragment is a new StoreFragment whose only input is its position.
 */
package com.torlanex.android.qiujieda.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torlanex.android.qiujieda.view.combo.StoreFragment;

/**
 * The store's tabs: one StoreFragment a title, told its tab by the argument "type".
 */
public class StorePagerAdapter extends FragmentPagerAdapter {

	private String[] titles;

	public StorePagerAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		StoreFragment fragment = new StoreFragment();
		Bundle args = new Bundle();
		// The position doubles as the store type, so the order of titles decides what each tab
		// shows; for example, the second title's tab gets type 1.
		args.putInt("type", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
