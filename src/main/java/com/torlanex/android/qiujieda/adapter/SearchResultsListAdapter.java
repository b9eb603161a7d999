/*
 * Lists search results. Each row renders the question's HTML fragment in a WebView, followed by a
 * script and a stylesheet that are read from assets once. Each row also shows a difficulty rating,
 * a visit count and, in ranking mode, a numbered badge. Lifting a finger on the preview opens
 * ResultDetailsActivity with the question id and the bundle last passed to setSearchRange. The
 * bundle field is read at tap time, so a later setSearchRange call affects rows that are already
 * bound.
 */
package com.torlanex.android.qiujieda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.net.model.SearchQuestionResultModel;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;

import java.util.List;

public class SearchResultsListAdapter extends BaseAdapter {
	private List<SearchQuestionResultModel> resultList;
	private Context context;
	private LayoutInflater inflater;
	private String jsString;
	private String cssString;
	private String num;
	private Resources res;
	private boolean isRanking = false;
	/**
	 * Relative references in the row HTML resolve against this asset path.
	 */
	private String url_css = "file:///android_asset/handwritingold/css/comp.css";
	private Bundle bundle;

	public SearchResultsListAdapter(Context context,
			List<SearchQuestionResultModel> resultList) {
		this.context = context;
		this.resultList = resultList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both asset texts are loaded once per adapter and appended to every row's HTML.
		jsString = Utils.getFromAssets(context, "handwritingold/js/picadj5.js");
		cssString = Utils.getFromAssets(context, "handwritingold/css/comp.css");
		res = context.getResources();
		num = res.getString(R.string.searchresult_number);
	}

	/**
	 * The bundle is sent as the "searchrange" extra and stays null until this is called.
	 */
	public void setSearchRange(Bundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * No rebind is triggered here, so badges change only on the next notifyDataSetChanged or
	 * scroll.
	 */
	public void setIsRanking(boolean boo) {
		isRanking = boo;
	}

	public void refresh(List<SearchQuestionResultModel> resultList) {
		this.resultList = resultList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public SearchQuestionResultModel getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listitem_search_question_result, parent, false);
		}
		ImageView ranking = ViewHolder.get(convertView,
				R.id.listitem_search_rank_ranking);
		final WebView webView = ViewHolder.get(convertView,
				R.id.listitem_search_question_result_preview);
		webView.getSettings().setJavaScriptEnabled(true);
		RatingBar difficulte = ViewHolder.get(convertView,
				R.id.listitem_search_question_result_ratingBar);
		TextView visits = ViewHolder.get(convertView,
				R.id.listitem_search_question_result_visiter);
		if (isRanking) {
			// The badge name comes from the one-based position; for example, position 0 gives
			// "ranking_top1_29x29". getIdentifier returns 0 when no drawable has that name.
			String resName = "ranking_top" + (position + 1) + "_29x29";
			int resId = res.getIdentifier(resName, "drawable",
					context.getPackageName());
			ranking.setImageResource(resId);
			ranking.setVisibility(View.VISIBLE);
		} else {
			ranking.setVisibility(View.GONE);
		}
		visits.setText(num + resultList.get(position).totalvisits);
		final String id = resultList.get(position).id;
		// The markup is the display string wrapped in an exer_content div, followed by the raw
		// script text and then the stylesheet text.
		String resultUrl = "<div class=\"exer_content\">"
				+ resultList.get(position).displayStr + "</div>" + jsString
				+ cssString;
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.loadDataWithBaseURL(url_css, resultUrl, "text/html", "utf-8",
				null);
		difficulte.setRating(resultList.get(position).hard);
		// Only ACTION_UP on the preview opens the details and consumes the event. Other events
		// return false, so the WebView still handles presses and moves.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.listitem_search_question_result_preview
						&& event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(context,
							ResultDetailsActivity.class);
					intent.putExtra("questionid", id);
					intent.putExtra("searchrange", bundle);
					context.startActivity(intent);
					return true;
				}

				return false;
			}
		});
		// Consuming every long click keeps the WebView's own long-press handling from running.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setFocusable(false);
		return convertView;
	}
}
