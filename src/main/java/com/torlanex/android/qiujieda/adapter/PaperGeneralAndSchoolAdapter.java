/*
 * Shows paper items as rows, each holding the item's displayName. refresh swaps in the backing
 * list and redraws; getCount reads that list directly, so it must not be null. Rows are recycled,
 * and the text view is fetched through ViewHolder.get on the reused view.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.PaperItem;
import com.torlanex.android.qiujieda.utils.ViewHolder;

import java.util.List;

/**
 * 分学校和年级试卷  和  通用试卷的列表适配器
 *
 */
public class PaperGeneralAndSchoolAdapter extends BaseAdapter {

	private List<PaperItem> paperList;

	private LayoutInflater inflater;

	public PaperGeneralAndSchoolAdapter(Context context, List<PaperItem> paperList) {
		this.paperList = paperList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refresh(List<PaperItem> paperList) {
		this.paperList = paperList;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return paperList.size();
	}

	@Override
	public PaperItem getItem(int position) {
		return paperList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not an id taken from the item, so ids shift whenever the
		// list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is passed in; PaperTopAndLatestAdapter uses the
			// same layout.
			convertView = inflater.inflate(
					R.layout.adapter_papertopandlasted, parent,
					false);
		}

		final TextView item_text = ((TextView) ViewHolder.get(
				convertView, R.id.papertopandlasted_item_text));


			item_text.setText(paperList.get(position).displayName);

		return convertView;
	}


}
