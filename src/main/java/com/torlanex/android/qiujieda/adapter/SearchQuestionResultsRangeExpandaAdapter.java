/*
 * Backs an expandable list of range filters in which each group holds checkable items and child 0
 * of each group checks or clears the whole group. The tag picks the group titles and the static
 * boolean matrix that mirrors the check states: tag 1 uses SearchQuestionResultsActivity.rangeOpt
 * and tag 2 uses MyQuestionFragment.rangeopt. A tap on a child row updates the item model, the
 * matching matrix cell and a per-group counter of checked non-zero children. It then calls
 * notifyDataSetChanged so that getChildView redraws every row from that state. Each matrix must be
 * at least as large as childDatas in both dimensions.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.fragment.MyQuestionFragment;
import com.torlanex.android.qiujieda.model.SearchQuestionResultsExpandChileItem;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.home.SearchQuestionResultsActivity;

import java.util.List;

public class SearchQuestionResultsRangeExpandaAdapter extends BaseExpandableListAdapter {
	/**
	 * The outer list is the groups and each inner list is that group's children, so the group
	 * count is the outer size.
	 */
	private List<List<SearchQuestionResultsExpandChileItem>> childDatas;
	private Context context;
	/**
	 * Only tags 1 and 2 set this array, and getGroupView indexes it by group position, so it needs
	 * one title per group.
	 */
	private String[] groupName;
	private LayoutInflater inflater;
	private int tag;
	/**
	 * These count the checked children other than child 0 in groups 0, 1 and 2. They start at 0
	 * whatever the initial check states are. When a count reaches the child count minus 1, child 0
	 * of that group is checked; for example, in a group of 4 children, three ticks bring the count
	 * to 3 and check child 0.
	 */
	private int range0 = 0, range1 = 0, range2 = 0;

	public SearchQuestionResultsRangeExpandaAdapter(Context context, List<List<SearchQuestionResultsExpandChileItem>> childDatas, int tag) {
		this.context = context;
		this.childDatas = childDatas;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tag = tag;
		if (tag == 1) {
			groupName = context.getResources().getStringArray(R.array.search_question_results_range_expand_group);
		} else if (tag == 2) {
			groupName = context.getResources().getStringArray(R.array.my_question_range_expand_group);
		}
	}

	/**
	 * Only the list reference is replaced, and the range counters keep their old values.
	 */
	public void refresh(List<List<SearchQuestionResultsExpandChileItem>> childDatas) {
		this.childDatas = childDatas;
		notifyDataSetChanged();
	}


	@Override
	public int getGroupCount() {
		return childDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childDatas.get(groupPosition).size();
	}

	@Override
	public List<SearchQuestionResultsExpandChileItem> getGroup(int groupPosition) {
		return childDatas.get(groupPosition);
	}

	@Override
	public SearchQuestionResultsExpandChileItem getChild(int groupPosition, int childPosition) {
		return childDatas.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A null parent is passed, so the inflated row is not given layout params from the
			// list.
			convertView = inflater.inflate(R.layout.groupitem_search_question_results_range, null);
		}
		TextView groupname = ViewHolder.get(convertView, R.id.search_question_results_range_groupname);
		ImageView groupIcon = ViewHolder.get(convertView, R.id.imageView_search_question_results_range_groupname);
		//根据开关状态，更改箭头指向
		if (isExpanded) {
			groupIcon.setImageResource(R.drawable.search_androidscreening_arrow2_14x10);
		} else {
			groupIcon.setImageResource(R.drawable.search_androidscreening_arrow1_10x14);
		}
		groupname.setText(groupName[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.childitem_search_question_results_range, null);
		}
		final CheckBox childChb = ViewHolder.get(convertView, R.id.search_question_results_range_childitem_ckb);
		final TextView childName = ViewHolder.get(convertView, R.id.search_question_results_range_childitem_title);
		childName.setText(childDatas.get(groupPosition).get(childPosition).getRangeName());
		childChb.setChecked(childDatas.get(groupPosition).get(childPosition).getCheckState());
		// The checkbox is made non-clickable so that a tap reaches the row's click listener, which
		// owns all toggling.
		childChb.setClickable(false);
		// A new listener is attached on every bind and captures this binding's group and child
		// positions.
		convertView.setOnClickListener(new View.OnClickListener() {//当全部选上时候，如果点击了某一个全部，全部取消，相反，所有子选项全部选择
			@Override
			public void onClick(View v) {
				if (tag == 1) {
					// Tapping child 0 while it is checked clears every child in the group and
					// resets that group's counter to 0.
					if (SearchQuestionResultsActivity.rangeOpt[groupPosition][0] && childPosition == 0) {
						for (int i = 0; i < getChildrenCount(groupPosition); i++) {
							childDatas.get(groupPosition).get(i).setCheckState(false);
							SearchQuestionResultsActivity.rangeOpt[groupPosition][i] = false;
							childName.setTextColor(Utils.getColor(context, R.color.nav_switcher_text_default));
							if (groupPosition == 0) {
								range0 = 0;
							} else {
								range1 = 0;
							}
						}
					} else if (!SearchQuestionResultsActivity.rangeOpt[groupPosition][0] && childPosition == 0) {
						for (int i = 0; i < getChildrenCount(groupPosition); i++) {
							childDatas.get(groupPosition).get(i).setCheckState(true);
							SearchQuestionResultsActivity.rangeOpt[groupPosition][i] = true;
							childName.setTextColor(Utils.getColor(context, R.color.search_result_range_selected));
							if (groupPosition == 0) {
								range0 = getChildrenCount(0) - 1;
							} else {
								range1 = getChildrenCount(1) - 1;
							}
						}
					}
					// This block requires a non-zero child, so a tap on child 0 handled above
					// never reaches it. Unchecking any other child also unchecks child 0 and
					// lowers the counter.
					if (SearchQuestionResultsActivity.rangeOpt[groupPosition][childPosition] && childPosition != 0) {
						childDatas.get(groupPosition).get(childPosition).setCheckState(false);
						SearchQuestionResultsActivity.rangeOpt[groupPosition][childPosition] = false;
						childName.setTextColor(Utils.getColor(context, R.color.nav_switcher_text_default));
						childDatas.get(groupPosition).get(0).setCheckState(false);//当取消一个子,全部取消
						SearchQuestionResultsActivity.rangeOpt[groupPosition][0] = false;
						//每选一个range0加1，点击完之后判断值是否和所有选项值相等
						if (groupPosition == 0) {
							range0--;
						} else {
							range1--;
						}
					} else if (!SearchQuestionResultsActivity.rangeOpt[groupPosition][childPosition] && childPosition != 0) {
						childDatas.get(groupPosition).get(childPosition).setCheckState(true);
						SearchQuestionResultsActivity.rangeOpt[groupPosition][childPosition] = true;
						childName.setTextColor(Utils.getColor(context, R.color.search_result_range_selected));
						if (groupPosition == 0) {
							range0++;
						} else {
							range1++;
						}
						if (range0 >= getChildrenCount(0) - 1) {
							childDatas.get(0).get(0).setCheckState(true);
							SearchQuestionResultsActivity.rangeOpt[0][0] = true;
						}
						if (range1 >= getChildrenCount(1) - 1) {
							childDatas.get(1).get(0).setCheckState(true);
							SearchQuestionResultsActivity.rangeOpt[1][0] = true;
						}
					}
				}
				// The tag 2 branch follows the same rules over three groups, so childDatas needs
				// at least three groups here. It also sets the tapped row's checkbox directly.
				if (tag == 2) {
					if (MyQuestionFragment.rangeopt[groupPosition][0] && childPosition == 0) {
						for (int i = 0; i < getChildrenCount(groupPosition); i++) {
							childDatas.get(groupPosition).get(i).setCheckState(false);
							MyQuestionFragment.rangeopt[groupPosition][i] = false;
							childName.setTextColor(Utils.getColor(context, R.color.nav_switcher_text_default));
							childChb.setChecked(false);
							if (groupPosition == 0) {
								range0 = 0;
							} else if (groupPosition == 1) {
								range1 = 0;
							} else {
								range2 = 0;
							}
						}
					} else if (!MyQuestionFragment.rangeopt[groupPosition][0] && childPosition == 0) {
						for (int i = 0; i < getChildrenCount(groupPosition); i++) {
							childDatas.get(groupPosition).get(i).setCheckState(true);
							MyQuestionFragment.rangeopt[groupPosition][i] = true;
							childName.setTextColor(Utils.getColor(context, R.color.search_result_range_selected));
							childChb.setChecked(true);
							if (groupPosition == 0) {
								range0 = getChildrenCount(0) - 1;
							} else if (groupPosition == 1) {
								range1 = getChildrenCount(1) - 1;
							} else {
								range2 = getChildrenCount(2) - 1;
							}
						}
					}
					if (MyQuestionFragment.rangeopt[groupPosition][childPosition] && childPosition != 0) {
						childDatas.get(groupPosition).get(childPosition).setCheckState(false);
						MyQuestionFragment.rangeopt[groupPosition][childPosition] = false;
						childName.setTextColor(Utils.getColor(context, R.color.nav_switcher_text_default));
						childChb.setChecked(false);
						childDatas.get(groupPosition).get(0).setCheckState(false);//当取消一个子,全部取消
						MyQuestionFragment.rangeopt[groupPosition][0] = false;
						//每选一个range0加1，点击完之后判断值是否和所有选项值相等
						if (groupPosition == 0) {
							range0--;
						} else if (groupPosition == 1) {
							range1--;
						} else {
							range2--;
						}
					} else if (!MyQuestionFragment.rangeopt[groupPosition][childPosition] && childPosition != 0) {
						childDatas.get(groupPosition).get(childPosition).setCheckState(true);
						MyQuestionFragment.rangeopt[groupPosition][childPosition] = true;
						childName.setTextColor(Utils.getColor(context, R.color.search_result_range_selected));
						childChb.setChecked(true);
						if (groupPosition == 0) {
							range0++;
						} else if (groupPosition == 1) {
							range1++;
						} else {
							range2++;
						}
						// All three groups are re-tested after any tick, not only the group that
						// was tapped.
						if (range0 >= getChildrenCount(0) - 1) {
							childDatas.get(0).get(0).setCheckState(true);
							MyQuestionFragment.rangeopt[0][0] = true;
						}
						if (range1 >= getChildrenCount(1) - 1) {
							childDatas.get(1).get(0).setCheckState(true);
							MyQuestionFragment.rangeopt[1][0] = true;
						}
						if (range2 >= getChildrenCount(2) - 1) {
							childDatas.get(2).get(0).setCheckState(true);
							MyQuestionFragment.rangeopt[2][0] = true;
						}
					}
				}
				// Rows other than the tapped one change state only in the models and the matrix,
				// so a full rebind is needed to repaint their colours and checkboxes.
				notifyDataSetChanged();
			}
		});
		// The text colour follows the model state: the selected colour when checked and the
		// default colour otherwise.
		if (childDatas.get(groupPosition).get(childPosition).getCheckState()) {
			childName.setTextColor(Utils.getColor(context, R.color.search_result_range_selected));
		} else {
			childName.setTextColor(Utils.getColor(context, R.color.nav_switcher_text_default));
		}
		// For tag 2 the fragment's matrix overrides the model on every bind, so the matrix is the
		// source of truth for that screen. For tag 1 the model stays authoritative.
		if (tag == 2) {
			if (!MyQuestionFragment.rangeopt[groupPosition][childPosition]) {
				childDatas.get(groupPosition).get(childPosition).setCheckState(false);
				childName.setTextColor(Utils.getColor(context, R.color.nav_switcher_text_default));
				childChb.setChecked(false);
			} else {
				childDatas.get(groupPosition).get(childPosition).setCheckState(true);
				childName.setTextColor(Utils.getColor(context, R.color.search_result_range_selected));
				childChb.setChecked(true);
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true keeps child rows selectable, but the actual toggling happens in the row
		// click listener.
		return true;
	}
}
