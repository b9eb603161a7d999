/*
 * Shows a list of Purchases. Rows whose type is QJD_STORE show only a store image. All other rows
 * show a cover image, a comment and a validity text. refresh swaps in a new list and redraws.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.newmodel.Purchases;
import com.torlanex.android.qiujieda.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ComboListAdapter extends BaseAdapter {

	private List<Purchases> list;

	public ComboListAdapter(List<Purchases> list) {
		this.list = list;
	}

	public void refresh(List<Purchases> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Purchases getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter holds no Context, so the parent's Context is used for inflating views and
		// reading strings.
		final Context context = parent.getContext();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.listitem_combo_purchase_layout, parent, false);
		}
		LinearLayout combo_info_layou = (LinearLayout) convertView
				.findViewById(R.id.combo_info_layou);
		ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
		TextView comment = (TextView) convertView.findViewById(R.id.comment);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		ImageView goto_store = (ImageView) convertView
				.findViewById(R.id.goto_store);

		final Purchases item = getItem(position);
		// The match ignores case, so "qjd_store" also counts as a store row. getType() must not
		// return null, because equalsIgnoreCase is called on its result.
		if (item.getType().equalsIgnoreCase("QJD_STORE")) {
			goto_store.setVisibility(View.VISIBLE);
			combo_info_layou.setVisibility(View.GONE);
		} else {
			combo_info_layou.setVisibility(View.VISIBLE);
			goto_store.setVisibility(View.GONE);
			comment.setText(item.getComment());
			// The first line is the validity label followed by dateThru, formatted with
			// Utils.millisToDate6.
			String timeStr = context
					.getString(R.string.qjd_package_info_youxiaoqi)
					+ Utils.millisToDate6(item.getDateThru());
			// When shipment info is present, a second line is added: the month of serviceDateFrom,
			// a string resource, the ship date formatted with Utils.millisToDate, and a closing
			// string resource.
			if (item.getCTBShipmentInfo() != null) {
				timeStr += "\n"
						+ Utils.getCTBMonth(item.getCTBShipmentInfo()
								.getServiceDateFrom())
						+ context.getString(R.string.qjd_ctb_yueyuji2)
						+ Utils.millisToDate(item.getCTBShipmentInfo()
								.getShipDate())
						+ context.getString(R.string.qjd_ctb_jichu);
			}
			time.setText(timeStr);
			// Universal Image Loader fetches the icon URL into the cover view, replacing any image
			// a recycled row still shows.
			ImageLoader.getInstance()
					.displayImage(item.getIcon(), cover);
		}
		return convertView;
	}

}
