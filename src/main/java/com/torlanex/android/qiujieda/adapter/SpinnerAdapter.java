/*
 * Shows a string array as spinner rows from one inflated layout, reusing convertView.
 * BaseAdapter's getDropDownView falls back to getView, so the dropdown uses the same rows.
 * refresh() swaps the array and redraws.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.ViewHolder;

/**
 * Spinner rows for a plain string array (locations, schools, grades, subjects).
 */
public class SpinnerAdapter extends BaseAdapter {
	private String[] items;
	private LayoutInflater inflater;

	public SpinnerAdapter(Context context, String[] items) {
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refresh(String[] items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so refresh(null) clears the spinner without errors.
		// getItem and getView index the array directly and are only reached for positions below
		// this count.
		return items == null ? 0 : items.length;
	}

	@Override
	public String getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_spinner_layout, parent, false);
		}
		TextView text = ViewHolder.get(convertView, R.id.spinner_item_text);
		text.setText(items[position]);
		return convertView;
	}
}
