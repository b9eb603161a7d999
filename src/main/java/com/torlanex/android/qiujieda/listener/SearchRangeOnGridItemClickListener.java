/*
 * Turns a tap on the search-range subject grid into an EventBus event; the listener keeps no
 * state, so one instance can serve any number of grids.
 */
package com.torlanex.android.qiujieda.listener;

import android.view.View;
import android.widget.AdapterView;

import com.torlanex.android.qiujieda.event.EventSearchRangeLayoutSubjectChange;

import de.greenrobot.event.EventBus;

/**
 * 搜索范围科目格子的点击监听：点第 position 个科目即发出科目 position + 1（科目从 1 开始）。
 */
public class SearchRangeOnGridItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// post delivers to every registered subscriber of this event type; a tap on the first cell
		// (position 0) sends subject 1.
		EventBus.getDefault().post(new EventSearchRangeLayoutSubjectChange(position + 1));
	}
}
