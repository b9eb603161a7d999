/*
 * Shows automatic search results for a question, with each row rendering the result's stmt HTML in
 * a WebView next to its difficulty rating and a numbered label. The constructor reads a JavaScript
 * asset and a CSS asset once, and every row appends both to its HTML before loading it against a
 * base URL inside the CSS asset folder. Tapping the preview opens ResultDetailsActivity with the
 * result id and the Bundle given to setSearchRange, so setSearchRange should be called before rows
 * can be tapped. Long presses are consumed.
 */
package com.torlanex.android.qiujieda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;
import com.torlanex.android.qiujieda.view.myquestion.SearchResultInfo;

import java.util.List;

public class MyQuestionSearchResultListAdapter extends BaseAdapter
{
	private List<SearchResultInfo> list;
	private LayoutInflater inflater;
	private Bundle bundle;
	/**
	 * Asset text read once in the constructor and appended to the HTML of every row.
	 */
	private String jsString, cssString;
	/**
	 * Base URL for loadDataWithBaseURL, so relative references in the HTML resolve against that
	 * asset's folder.
	 */
	private String url_css = "file:///android_asset/handwritingold/css/comp.css";
	
	private Context context;
	
	public MyQuestionSearchResultListAdapter(Context context, List<SearchResultInfo> list)
	{
		super();
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		jsString = Utils.getFromAssets(context, "handwritingold/js/picadj5.js");
		cssString = Utils.getFromAssets(context, "handwritingold/css/comp.css");
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}
	
	@Override
	public SearchResultInfo getItem(int position)
	{
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * 设置本列表的搜索范围
	 * 
	 * @param bundle
	 */
	public void setSearchRange(Bundle bundle)
	{
		this.bundle = bundle;
	}
	
	/**
	 * 刷新
	 * 
	 * @param list
	 */
	public void refresh(List<SearchResultInfo> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.listitem_myquestion_search_result_layout, parent, false);
		}
		
		TextView btn_expand = ViewHolder.get(convertView, R.id.listitem_myquestion_search_result_btn_expand);
		WebView question_preview = ViewHolder.get(convertView, R.id.listitem_myquestion_search_result_question_preview);
		// JavaScript is enabled so the appended script text can run in the preview.
		question_preview.getSettings().setJavaScriptEnabled(true);
		RatingBar question_hard = ViewHolder.get(convertView, R.id.listitem_myquestion_search_result_question_ratingBar);
		final String id = list.get(position).id;
		// The HTML is the statement wrapped in an exer_content div, followed by the script and
		// stylesheet asset text exactly as read.
		String resultUrl = "<div class=\"exer_content\">" + list.get(position).stmt + "</div>"+jsString+cssString;
		question_preview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		question_preview.loadDataWithBaseURL(url_css, resultUrl, "text/html", "utf-8",null);
		question_hard.setRating(list.get(position).hard);
		// The label is a localized prefix plus Utils.numberArab2CN applied to the zero-based
		// position.
		btn_expand.setText(context.getString(R.string.my_question_autosearch_prefix) + Utils.numberArab2CN(position));
		question_preview.setOnTouchListener(new View.OnTouchListener()
		{

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only ACTION_UP on the preview launches the details screen and returns true;
				// every other event returns false, so the WebView still handles it, for example
				// for scrolling on ACTION_DOWN and ACTION_MOVE.
				if (v.getId() == R.id.listitem_myquestion_search_result_question_preview && event.getAction() == MotionEvent.ACTION_UP)
				{
					Intent intent = new Intent(context, ResultDetailsActivity.class);
					intent.putExtra("questionid", id);
					intent.putExtra("searchrange", bundle);
					context.startActivity(intent);
				}
				else
					return false;
				return true;
			}
		});
		// Consuming the long press blocks the WebView's default long-press handling, such as text
		// selection.
		question_preview.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// 消费长按事件
				return true;
			}
		});
		// Kept non-focusable so the WebView does not take focus away from the list's rows.
		question_preview.setFocusable(false);
		return convertView;
	}
}
