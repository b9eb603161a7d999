/*
 * Shows SchoolItem names in reused rows and marks one school with a text colour and a visible
 * marker. The selected id is fixed at construction, and refresh() replaces only the list, so the
 * marked school stays the same while the rows change.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.db.model.SchoolItem;
import com.torlanex.android.qiujieda.utils.ViewHolder;

import java.util.List;

/**
 * Rows of schools for SelectSchoolContentFragment; the row of the school with selectedId is marked.
 */
public class SchoolListContentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<SchoolItem> schools;
	/**
	 * Only a positive value marks anything; 0 or below leaves every row unmarked.
	 */
	private long selectedId;

	public SchoolListContentAdapter(Context context, LayoutInflater inflater, List<SchoolItem> schools, long selectedId) {
		this.context = context;
		this.inflater = inflater;
		this.schools = schools;
		this.selectedId = selectedId;
	}

	public void refresh(List<SchoolItem> schools) {
		this.schools = schools;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return schools.size();
	}

	@Override
	public SchoolItem getItem(int position) {
		return schools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_select_school, parent, false);
		}
		TextView name = ViewHolder.get(convertView, R.id.item_school_name);
		TextView mark = ViewHolder.get(convertView, R.id.item_school_selected);

		// A row is marked when its school's id equals selectedId. For example, with selectedId 7,
		// the school whose id is 7 is marked wherever it sits in the list, and if several schools
		// share that id, each of them is marked.
		SchoolItem school = getItem(position);
		name.setText(school.name);
		// A recycled row keeps the look of the row it showed last, so both branches set it.
		if (selectedId > 0 && school.id == selectedId) {
			// Both colours are resolved through the context passed to the constructor.
			name.setTextColor(context.getResources().getColor(R.color.main_green));
			mark.setVisibility(View.VISIBLE);
		} else {
			name.setTextColor(context.getResources().getColor(R.color.text_dark));
			mark.setVisibility(View.GONE);
		}
		return convertView;
	}
}
