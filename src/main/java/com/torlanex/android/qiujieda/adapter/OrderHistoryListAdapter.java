/*
 * Binds OrderHistoryItem entries into the coin history row layout, showing the name, the price as
 * a coin amount, the time and a status text. refresh() replaces the list and redraws; the list
 * must not be null.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.newmodel.OrderHistoryItem;
import com.torlanex.android.qiujieda.utils.Utils;

import java.util.List;

/**
 * Rows of the package orders: name, price in coins, time and state. Uses the coin history row.
 */
public class OrderHistoryListAdapter extends BaseAdapter {

	private List<OrderHistoryItem> list;

	public OrderHistoryListAdapter(List<OrderHistoryItem> list) {
		this.list = list;
	}

	public void refresh(List<OrderHistoryItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OrderHistoryItem getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_coin_history_layout, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView amount = (TextView) convertView.findViewById(R.id.amount);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView status = (TextView) convertView.findViewById(R.id.status);

		OrderHistoryItem item = getItem(position);
		name.setText(item.getName());
		// The price is cast to int before it is formatted into l4b_coin_amount, so any fractional
		// part is dropped.
		amount.setText(context.getString(R.string.l4b_coin_amount, (int) item.getPrice()));
		time.setText(Utils.millisToDate6(item.getTime()));
		String state = item.getStatus();
		// Made visible on every bind rather than relying on the layout's default, since this is
		// the row layout in which CoinHistoryListAdapter hides the status.
		status.setVisibility(View.VISIBLE);
		// The comparison ignores case, so "order_paid" also counts. Completed and paid both read
		// as success, a failed payment reads as failure, and any other state, including null,
		// reads as unpaid.
		if ("ORDER_COMPLETED".equalsIgnoreCase(state) || "ORDER_PAID".equalsIgnoreCase(state)) {
			status.setText(R.string.success);
		} else if ("ORDER_PAY_FAILED".equalsIgnoreCase(state)) {
			status.setText(R.string.failed);
		} else {
			status.setText(R.string.l4b_order_unpaid);
		}
		return convertView;
	}
}
