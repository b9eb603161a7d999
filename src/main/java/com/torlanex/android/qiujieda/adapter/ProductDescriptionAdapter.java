/*
 * Lists ProductDescriptionItem names, one row each, and makes every row open
 * ArticleDetailsActivity for its item. The activity gets the item's url and name as extras plus an
 * "ads" flag set to true. refresh() swaps the list, which must not be null.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.newmodel.ProductDescriptionItem;
import com.torlanex.android.qiujieda.view.daily.ArticleDetailsActivity;

import java.util.List;

/**
 * The contents of a package, one row a part; a tap opens the part's page.
 */
public class ProductDescriptionAdapter extends BaseAdapter {

	private List<ProductDescriptionItem> list;

	public ProductDescriptionAdapter(List<ProductDescriptionItem> list) {
		this.list = list;
	}

	public void refresh(List<ProductDescriptionItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ProductDescriptionItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener below can capture it; it is the list's context and is used
		// to start the activity.
		final Context context = parent.getContext();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_product_description_layout, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);

		final ProductDescriptionItem item = getItem(position);
		name.setText(item.getName());
		// Set anew on every bind, replacing any listener a recycled row carried, so a tap always
		// opens the item now shown rather than the one the row held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ArticleDetailsActivity.class);
				intent.putExtra("ads", true);
				intent.putExtra("url", item.getUrl());
				intent.putExtra("title", item.getName());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
