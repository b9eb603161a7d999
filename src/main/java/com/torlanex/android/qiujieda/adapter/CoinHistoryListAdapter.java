/*
 * Adapts a list of CoinHistoryItem to rows of an inflated layout, each showing a description, a
 * signed coin change and a formatted time, with the status field hidden. refresh() swaps the whole
 * list and asks the ListView to redraw. The list is held by reference and must not be null, since
 * getCount() reads its size.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.newmodel.CoinHistoryItem;
import com.torlanex.android.qiujieda.utils.Utils;

import java.util.List;

/**
 * Rows of the coin history: what changed the balance, by how much, and when.
 */
public class CoinHistoryListAdapter extends BaseAdapter {

	private List<CoinHistoryItem> list;

	public CoinHistoryListAdapter(List<CoinHistoryItem> list) {
		this.list = list;
	}

	public void refresh(List<CoinHistoryItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CoinHistoryItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever refresh() changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_coin_history_layout, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView amount = (TextView) convertView.findViewById(R.id.amount);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView status = (TextView) convertView.findViewById(R.id.status);

		CoinHistoryItem item = getItem(position);
		name.setText(item.getDescription());
		// Positive changes get an explicit plus sign and others print as they are: 5 becomes "+5",
		// -3 stays "-3" and 0 stays "0".
		amount.setText(item.getCoinDelta() > 0 ? "+" + item.getCoinDelta() : String.valueOf(item.getCoinDelta()));
		time.setText(Utils.millisToDate6(item.getTime()));
		// Hidden on every bind, because this row layout also carries a status field that only
		// order rows use.
		status.setVisibility(View.GONE);
		return convertView;
	}
}
