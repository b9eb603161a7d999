/*
 * Backs a list view with a flat list of tree elements and draws each row as an icon plus a title,
 * with the indent and icon image set by the element's level. The list is held by reference, so the
 * rows show whatever the caller keeps in it. Rows are inflated once and then reused through the
 * convertView the list hands back.
 */
package com.torlanex.android.qiujieda.component.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.ViewHolder;

import java.util.List;

public class TreeViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<TreeElement> mfilelist;

	public TreeViewAdapter(Context context,
			int textViewResourceId, List<TreeElement> objects) {
		mInflater = LayoutInflater.from(context);
		mfilelist = objects;
	}

	@Override
	public int getCount() {
		return mfilelist.size();
	}

	@Override
	public TreeElement getItem(int position) {
		return mfilelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list has no recycled view to reuse. Passing false leaves
		// attaching the row to the list itself.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_treeview_layout,
					parent, false);
		}
		TextView text = ViewHolder.get(convertView,
				R.id.treeview_item_text);
		ImageView icon = ViewHolder.get(convertView,
				R.id.treeview_item_icon);

		TreeElement obj = mfilelist.get(position);
		// Left padding is 15 pixels for level 0 and grows by 15 per level, so level 2 gives 45.
		// The right padding is cleared to 0.
		int level = obj.getLevel();
		// indent the icon according to the tree depth
		icon.setPadding((level + 1) * 15, icon.getPaddingTop(), 0,
				icon.getPaddingBottom());

		text.setText(obj.getOutlineTitle());
		// Levels 0 to 2 each get their own icon, and every deeper level shares the last one.
		if (obj.getLevel() == 0)
			icon.setImageResource(R.drawable.detailed_zsd1_27x26);
		else if (obj.getLevel() == 1)
			icon.setImageResource(R.drawable.detailed_zsd2_13x13);
		else if (obj.getLevel() == 2)
			icon.setImageResource(R.drawable.detailed_zsd3_8x8);
		else
			icon.setImageResource(R.drawable.detailed_zsd4_5x1);
		return convertView;
	}

}
