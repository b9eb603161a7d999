/*
 * Binds PurchasesItem entries to store rows showing the name, the price as an integer coin amount
 * and an icon fetched by URL. refresh() swaps the list and redraws; the list must not be null,
 * because getCount() reads its size.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.newmodel.PurchasesItem;

import java.util.List;

/**
 * Rows of the store: icon, name and price in coins.
 */
public class StoreListAdapter extends BaseAdapter {

	private List<PurchasesItem> list;

	public StoreListAdapter(List<PurchasesItem> list) {
		this.list = list;
	}

	public void refresh(List<PurchasesItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PurchasesItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.l4b_listitem_store, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView price = (TextView) convertView.findViewById(R.id.price);

		PurchasesItem item = getItem(position);
		name.setText(item.getName());
		// The price is cast to int before formatting, dropping any fractional part.
		price.setText(context.getString(R.string.l4b_coin_amount, (int) item.getPrice()));
		// Uses the shared Universal Image Loader instance, which must be configured before the
		// first row binds. The URL is given on every bind, so a reused row's ImageView is pointed
		// at the current item.
		ImageLoader.getInstance().displayImage(item.getIcon(), icon);
		return convertView;
	}
}
