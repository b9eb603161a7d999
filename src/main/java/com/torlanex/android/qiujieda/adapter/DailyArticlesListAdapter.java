/*
 * Outer list for the daily articles screen. Each row holds a WrapContentListView that shows one
 * DailyArticleItemInfo group through its own DailyArticlesChildListAdapter. Each row also gets one
 * invisible footer view.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.WrapContentListView;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.daily.DailyArticleItemInfo;

import java.util.List;

public class DailyArticlesListAdapter extends BaseAdapter {
	private Context context;
	private List<DailyArticleItemInfo> articlesList;

	private LayoutInflater inflater;

	public DailyArticlesListAdapter(Context context,
			List<DailyArticleItemInfo> articelsList) {
		this.context = context;
		this.articlesList = articelsList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refresh(List<DailyArticleItemInfo> articlesList) {
		this.articlesList = articlesList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return articlesList.size();
	}

	@Override
	public DailyArticleItemInfo getItem(int positon) {
		return articlesList.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listitem_daily_articles_child_layout, parent,
					false);

		}
		WrapContentListView listview = ViewHolder.get(convertView,
				R.id.listitem_daily_articles_child_listview);
		// A new child adapter is built on every bind, so a recycled row's nested list switches to
		// this position's group. The child adapter's single-card choice is made from this group's
		// size.
		DailyArticlesChildListAdapter adapter = new DailyArticlesChildListAdapter(
				context, articlesList.get(position));
		listview.setAdapter(adapter);
		// The footer is added only when the nested list has none yet. A recycled row already
		// carries one, so this check keeps footers from piling up on each bind.
		if (listview.getFooterViewsCount() <= 0) {
			// The footer is an INVISIBLE TextView with placeholder text. INVISIBLE, unlike GONE,
			// keeps it taking up layout space below the nested list.
			TextView t = new TextView(context);
			t.setText("a");
			t.setTextColor(R.color.white);
			t.setBackgroundColor(R.color.white);
			t.setVisibility(View.INVISIBLE);
			listview.addFooterView(t);
		}
		return convertView;
	}

}
