/*
 * Shows a flat list of tree nodes as an indented tree. treeElements holds the rows currently
 * visible, and elementsData holds the full set they come from. refresh swaps both lists and the
 * search keyword, then redraws. Each row's indent follows the node's level, its arrow shows
 * whether it has children and whether it is expanded, and its icon marks its level; leaf rows also
 * get the keyword coloured. Getters expose the lists and the keyword to code that changes what is
 * visible.
 */
package com.torlanex.android.qiujieda.formulas.englishgrammar;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.StringUtils;

import java.util.ArrayList;

public class TreeViewAdapter extends BaseAdapter {

	/**
	 * Pixel step of indentation per tree level.
	 */
	private int indentionBase;
	private Context context;

	private ArrayList<Element> elementsData;
	private ArrayList<Element> treeElements;
	private String keyword;

	private LayoutInflater inflater;

	/**
	 * The lists are kept by reference, so later changes the activity makes to them appear on the
	 * next redraw.
	 */
	public TreeViewAdapter(Context context, ArrayList<Element> grandpa, ArrayList<Element> elementsData, int indentionBase) {
		this.context = context;
		this.treeElements = grandpa;
		this.elementsData = elementsData;
		this.indentionBase = indentionBase;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stores the given references without copying them; a null or empty keyword turns highlighting
	 * off.
	 */
	public void refresh(ArrayList<Element> grandpa, ArrayList<Element> elementsData, String keyword) {
		treeElements = grandpa;
		this.elementsData = elementsData;
		this.keyword = keyword;
		notifyDataSetChanged();
	}

	public String getKeyWord() {
		return keyword;
	}

	/**
	 * Returns the live visible list, so changes to it show after notifyDataSetChanged.
	 */
	public ArrayList<Element> getElements() {
		return treeElements;
	}

	public ArrayList<Element> getElementsData() {
		return elementsData;
	}

	@Override
	public int getCount() {
		return treeElements.size();
	}

	@Override
	public Object getItem(int position) {
		return treeElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and kept in its tag; recycled rows reuse
		// them.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.english_grammar_treeview_item, parent, false);
			holder.drop = (ImageView) convertView.findViewById(R.id.item_content_drop);
			holder.text = (TextView) convertView.findViewById(R.id.item_content_text);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_content_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Element element = treeElements.get(position);
		int level = element.getLevel();

		// The left padding is indentionBase × (level + 1), so with a base of 20 px a category at
		// level 1 is indented 40 px and a point 60 px.
		holder.icon.setPadding(indentionBase * (level + 1), holder.icon.getPaddingTop(), holder.icon.getPaddingRight(), holder.icon.getPaddingBottom());

		// Plain text is set first, so a recycled row never keeps an earlier highlight.
		holder.text.setText(element.getContent());
		if (element.isHasChildren() && !element.isExpanded()) {
			holder.drop.setImageResource(R.drawable.cygj2_14x10);
			holder.drop.setVisibility(View.VISIBLE);
		} else if (element.isHasChildren() && element.isExpanded()) {
			holder.drop.setImageResource(R.drawable.cygj1_14x10);
			holder.drop.setVisibility(View.VISIBLE);
		} else if (!element.isHasChildren()) {
			holder.drop.setImageResource(R.drawable.cygj2_14x10);
			// INVISIBLE rather than GONE keeps the arrow's space, so leaf text lines up with its
			// siblings.
			holder.drop.setVisibility(View.INVISIBLE);
		}

		// Level 0 gets the chapter icon, other nodes with children the category icon, and leaves
		// the point icon.
		if (element.getLevel() == 0) {
			holder.icon.setImageResource(R.drawable.detailed_zsd2_13x13);
		} else if (element.isHasChildren()) {
			holder.icon.setImageResource(R.drawable.detailed_zsd3_8x8);
		} else {
			holder.icon.setImageResource(R.drawable.detailed_zsd4_5x1);
			if (!StringUtils.isEmpty(keyword)) {
				// the search matches case-insensitively, so locate the keyword the same way
				int start = element.getContent().toLowerCase().indexOf(keyword.toLowerCase());
				// A negative start means the keyword is absent from this row, so the text stays
				// plain.
				if (start >= 0) {
					SpannableStringBuilder builder = new SpannableStringBuilder(element.getContent());
					ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.app_color_default));
					builder.setSpan(span, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.text.setText(builder);
				}
			}
		}
		return convertView;
	}

	/**
	 * Static, so each holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView drop;
		TextView text;
		ImageView icon;
	}
}
