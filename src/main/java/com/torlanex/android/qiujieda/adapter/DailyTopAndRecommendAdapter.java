/*
 * Shows DailyItemInfo rows. Each row has a formatted creation date, the title over a cover
 * thumbnail and the description below it. refresh swaps the list and redraws.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.daily.DailyItemInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DailyTopAndRecommendAdapter extends BaseAdapter {

	private List<DailyItemInfo> dailyList;

	private LayoutInflater inflater;

	public DailyTopAndRecommendAdapter(Context context,
			List<DailyItemInfo> dailyList) {
		this.dailyList = dailyList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refresh(List<DailyItemInfo> dailyList) {
		this.dailyList = dailyList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return dailyList.size();
	}

	@Override
	public DailyItemInfo getItem(int position) {
		return dailyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row layout is inflated only when the list has no recycled view to hand over. Every
		// field is rewritten below on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listitem_daily_single_item_layout, parent, false);
		}
		TextView item_reply_date = ViewHolder.get(convertView,
				R.id.daily_single_item_reply_date);
		ImageView item_cover = ViewHolder.get(convertView,
				R.id.daily_single_item_cover);
		TextView item_title = ViewHolder.get(convertView,
				R.id.daily_single_item_title);
		TextView cover_title = ViewHolder.get(convertView,
				R.id.daily_single_item_cover_title);
		// createtime is formatted with Utils.millisToDate4, the same format the child article
		// adapter uses for its dates.
		item_reply_date.setText(Utils.millisToDate4(dailyList.get(position).createtime));
		// The title goes to the text over the cover, and the description field (desciption) goes
		// to the item_title view.
		cover_title.setText(dailyList.get(position).title);
		item_title.setText(dailyList.get(position).desciption);
		// Universal Image Loader fetches the thumbnail URL asynchronously into the cover view.
		ImageLoader.getInstance().displayImage(dailyList.get(position).thumbnailimageurl,
				item_cover);
		return convertView;
	}

}
