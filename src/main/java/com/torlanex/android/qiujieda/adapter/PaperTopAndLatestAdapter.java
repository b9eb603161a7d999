/*
 * Lists papers for the latest and hottest views, showing each paper's name and a second line
 * picked by the paperType given to the constructor. Type 1 shows the creation time as a date, and
 * any other value shows a labelled visit count. refresh replaces the list and redraws.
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
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;

import java.util.List;

/**
 * 最新试题和最热试题的列表适配器
 *
 */
public class PaperTopAndLatestAdapter extends BaseAdapter {

	private List<PaperItem> paperlist;
	/**
	 * 1 selects the date line; every other value selects the visit count.
	 */
	private int paperType;

	private LayoutInflater inflater;
	private Context context;

	public PaperTopAndLatestAdapter(Context context, List<PaperItem> paperlist, int paperType) {
		this.context = context;
		this.paperlist = paperlist;
		this.paperType = paperType;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refresh(List<PaperItem> paperlist) {
		this.paperlist = paperlist;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return paperlist.size();
	}

	@Override
	public PaperItem getItem(int position) {
		return paperlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_papertopandlasted, parent,
					false);
		}

		final TextView item_text = ((TextView) ViewHolder.get(
				convertView, R.id.papertopandlasted_item_text));
		final TextView item_info = ((TextView) ViewHolder.get(
				convertView, R.id.papertopandlatest_info));

			item_text.setText(paperlist.get(position).displayName);

			// The info view is made visible on every row, whichever line it carries.
			item_info.setVisibility(View.VISIBLE);
			if (paperType == 1) {
				// Concatenating with an empty string turns the millisToDate result into text for
				// setText.
				item_info.setText("" + Utils.millisToDate(paperlist.get(position).createtime));
			} else {
				// The visit count is appended straight after the searchresult_number string, with
				// nothing in between.
				item_info.setText(context.getString(R.string.searchresult_number) +
						paperlist.get(position).totalvisits);
			}

		return convertView;
	}


}
