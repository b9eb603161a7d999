/*
 * Fills a ListView with CCItem rows, writing each item's name and num into two TextViews of an
 * inflated row layout. The adapter keeps the list reference it was given, so it always reads the
 * caller's current list contents.
 */
package com.torlanex.android.qiujieda.formulas.classicalchinese;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.ViewHolder;

import java.util.List;

public class HotCCAdapter extends BaseAdapter {

	private List<CCItem> list;
	private LayoutInflater inflater;

	public HotCCAdapter(Context context, List<CCItem> list) {
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CCItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id, so ids move if items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the ListView offers no recycled view; a reused row keeps its
		// layout and only has its two texts rewritten below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listitem_hot_classical_chinese_layout, parent, false);
		TextView name = ViewHolder.get(convertView, R.id.listitem_hot_cc_text);
		TextView num = ViewHolder.get(convertView, R.id.listitem_hot_cc_num);
		name.setText(list.get(position).name);
		num.setText(list.get(position).num);
		return convertView;
	}

}
