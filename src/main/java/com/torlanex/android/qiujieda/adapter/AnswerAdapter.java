/*
 * Shows a list of answers, with one row per AnswerModel. Each row has three WebViews (analysis,
 * answer and comment) and a label that shows or hides the answer layout. Each WebView gets its
 * field wrapped in an exer_content div, followed by script and style text read once from assets.
 * The open or closed state of each row lives in a boolean array indexed by position. The array is
 * rebuilt with every row open in both the constructor and refresh, so it always matches the list
 * size that getView indexes.
 */
package com.torlanex.android.qiujieda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.net.model.AnswerModel;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {
	private List<AnswerModel> answerlist;

	private Context context;
	/**
	 * One flag per list position: true keeps the answer layout visible. Its length must equal
	 * answerlist.size(), or getView and the click handler index past its end.
	 */
	private boolean[] expandeStatus;

	/**
	 * Script and style text appended after every row's HTML body; read once in the constructor and
	 * shared by all rows.
	 */
	private Object jsString;
	private Object cssString;
	private LayoutInflater inflater;

	public AnswerAdapter(Context context, List<AnswerModel> answerlist) {
		this.context = context;
		this.answerlist = answerlist;
		expandeStatus = new boolean[answerlist.size()];
		for (int i = 0; i < answerlist.size(); i++) {
			expandeStatus[i] = true;
		}
		// Assets are read here, once per adapter, instead of once per getView call.
		jsString = Utils.getFromAssets(context, "handwritingold/js/picadj5.js");
		cssString = Utils.getFromAssets(context, "handwritingold/css/comp.css");
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the list and reallocates the flag array, with every row open, before
	 * notifyDataSetChanged. The list then redraws against flags of the new size, and any rows the
	 * user had closed open again.
	 */
	public void refresh(List<AnswerModel> answerlist) {
		this.answerlist = answerlist;
		expandeStatus = new boolean[answerlist.size()];
		for (int i = 0; i < answerlist.size(); i++) {
			expandeStatus[i] = true;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return answerlist.size();
	}

	@Override
	public Object getItem(int position) {
		return answerlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_answer_details,
					parent, false);
		}
		final TextView btnExpand = ViewHolder.get(convertView,
				R.id.listitem_result_details_expand);
		final LinearLayout layout = ViewHolder.get(convertView,
				R.id.listitem_result_details_answer_layout);
		final WebView analysis = ViewHolder.get(convertView,
				R.id.listitem_result_details_analysis);
		// JavaScript is switched on for all three WebViews on every bind, so the appended script
		// can run in each one.
		analysis.getSettings().setJavaScriptEnabled(true);
		final WebView details = ViewHolder.get(convertView,
				R.id.listitem_result_details_answer);
		details.getSettings().setJavaScriptEnabled(true);
		final WebView comment = ViewHolder.get(convertView,
				R.id.listitem_result_details_comment);
		comment.getSettings().setJavaScriptEnabled(true);
		// The label text comes from Utils.getJieFaStr using only the row position.
		btnExpand.setText(Utils.getJieFaStr(context, position));
		// Each body is built as div open + field + div close + script + style. The null base URL
		// loads it as plain HTML data in UTF-8.
		String urlanalysis = "<div class=\"exer_content\">"
				+ answerlist.get(position).analysis + "</div>" + jsString
				+ cssString;
		analysis.loadDataWithBaseURL(null, urlanalysis, "text/html", "utf-8",
				null);
		String urlanswer = "<div class=\"exer_content\">"
				+ answerlist.get(position).answer + "</div>" + jsString
				+ cssString;
		details.loadDataWithBaseURL(null, urlanswer, "text/html", "utf-8", null);
		String urlcomment = "<div class=\"exer_content\">"
				+ answerlist.get(position).comment + "</div>" + jsString
				+ cssString;
		comment.loadDataWithBaseURL(null, urlcomment, "text/html", "utf-8",
				null);
		// The visibility and background are set on every bind from the stored flag, because a
		// recycled convertView still shows the state of whatever row it held before.
		if (expandeStatus[position]) {
			layout.setVisibility(View.VISIBLE);
			btnExpand
					.setBackgroundResource(R.drawable.detailed_androidlabel2_320x24);
		} else {
			layout.setVisibility(View.GONE);
			btnExpand
					.setBackgroundResource(R.drawable.detailed_androidlabel1_320x24);
		}
		// Padding is set again after the background change, since setting a background drawable
		// can replace the view's padding with the drawable's own.
		btnExpand.setPadding(10, 5, 0, 5);
		// A new listener is attached on each bind and captures this row's final position. A tap
		// flips the flag and the visibility together, so a later rebind of the same position shows
		// the same state.
		btnExpand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (expandeStatus[position]) {
					layout.setVisibility(View.GONE);
					btnExpand
							.setBackgroundResource(R.drawable.detailed_androidlabel1_320x24);
					expandeStatus[position] = false;
				} else {
					layout.setVisibility(View.VISIBLE);
					btnExpand
							.setBackgroundResource(R.drawable.detailed_androidlabel2_320x24);
					expandeStatus[position] = true;
				}
				btnExpand.setPadding(10, 5, 0, 5);
			}

		});
		return convertView;
	}

}
