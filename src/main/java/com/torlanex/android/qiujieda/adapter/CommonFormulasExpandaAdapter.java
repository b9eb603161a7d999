/*
 * Feeds an expandable list whose group headers come from a string-array resource read once in the
 * constructor, and whose children are the strings of the matching inner list. The group count
 * follows the resource, and children are counted only for groups the outer list reaches. Rows are
 * inflated once and reused through convertView.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.ViewHolder;

import java.util.List;

/**
 * Groups are the entries of R.array.common_formulas; group g's children are childArray.get(g).
 * Groups without a list (English grammar, classical Chinese) have no children.
 */
public class CommonFormulasExpandaAdapter extends BaseExpandableListAdapter {
	private List<List<String>> childArray;
	private String[] groupName;
	private LayoutInflater inflater;

	public CommonFormulasExpandaAdapter(Context context, List<List<String>> childArray) {
		this.childArray = childArray;
		groupName = context.getResources().getStringArray(R.array.common_formulas);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return groupName.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: with five group names and three inner lists, groups 3 and 4 report 0 children,
		// so the list never asks for their rows.
		return groupPosition < childArray.size() ? childArray.get(groupPosition).size() : 0;
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupName[groupPosition];
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// There is no range check here; the list only asks for children below the count from
		// getChildrenCount, which keeps the index in range.
		return childArray.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child's position is used: child 0 of every group gets id 0, and hasStableIds()
		// reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.groupitem_commonformulas, parent, false);
		}
		TextView groupname = ViewHolder.get(convertView, R.id.common_formulas_range_groupname);
		groupname.setText(groupName[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.childitem_common_formulas, parent, false);
		}
		TextView title = ViewHolder.get(convertView, R.id.commmon_formulas_childitem_title);
		title.setText(getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// All children report selectable, so their rows stay enabled and taps on them reach the
		// list's child-click handling.
		return true;
	}
}
