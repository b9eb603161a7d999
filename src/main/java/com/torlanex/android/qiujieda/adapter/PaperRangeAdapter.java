/*
 * Lists checkable range names taken from string array resources chosen by grade and type, and
 * colours each name by whether it is selected. setListItems picks the array and refresh supplies
 * the selection flags, which getView reads by position. The flag array must therefore be set, and
 * be at least as long as the names, before rows are drawn. The adapter never changes a selection
 * itself; the caller keeps the array and passes each new state through refresh.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;

/**
 * 搜索结果-考题范围
 * 
 */

public class PaperRangeAdapter extends BaseAdapter {


	private Context context;
	private String[] range_list = null;
	private boolean[] select = null;
	/**
	 * Picks the family of arrays: types 1 and 2 also depend on grade, type 3 ignores it.
	 */
	private int type;


	public PaperRangeAdapter(int grade, int type, Context context) {
		this.type = type;
		this.context = context;

		setListItems(grade);
	}

	public void setListItems(int grade) {
		// Grades 1 and 2 share the js arrays and grade 3 uses the hs arrays; for example grade 3
		// with type 2 loads paper_general_range_hs. A combination that matches no branch leaves
		// range_list as it was, which is null on the first call.
		if ((grade == 2 || grade == 1) && type == 1) {
			range_list = context.getResources().getStringArray(
					R.array.paper_hot_and_latest_range_js);
		}
		if (grade == 3 && type == 1) {
			range_list = context.getResources().getStringArray(
					R.array.paper_hot_and_latest_range_hs);
		}
		if ((grade == 2 || grade == 1) && type == 2) {
			range_list = context.getResources().getStringArray(
					R.array.paper_general_range_js);
		}

		if (grade == 3 && type == 2) {
			range_list = context.getResources().getStringArray(
					R.array.paper_general_range_hs);
		}

		// Type 3 uses one array for every grade.
		if (type == 3) {
			// 分学校年级
			range_list = context.getResources().getStringArray(
					R.array.paper_school_range);
		}
		notifyDataSetChanged();
	}
	
	
	public void refresh(boolean[] select) {
		this.select = select;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return range_list.length;
	}

	@Override
	public String getItem(int position) {
		return range_list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.childitem_search_question_results_range, parent,
					false);
		}

			
		CheckBox childChb = ((CheckBox) ViewHolder
					.get(convertView,
							R.id.search_question_results_range_childitem_ckb));
		childChb.setChecked(select[position]);

		TextView childName = ((TextView) ViewHolder
				.get(convertView,
						R.id.search_question_results_range_childitem_title));
	
		childName.setText(range_list[position]);

		// Selected rows get the highlight colour and the others the default text colour; the
		// colour is set every time because a recycled row keeps its old one.
		if (select[position]) {
			childName.setTextColor(Utils.getColor(context,
					R.color.search_result_range_selected));
		} else {
			childName.setTextColor(Utils.getColor(context,
					R.color.nav_switcher_text_default));
		}
		
		return convertView;
	}
}
