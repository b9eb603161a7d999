/*
 * Shows an ArticleInfo list as grid cells, each with a title and a cover image loaded by Universal
 * Image Loader. The list is fixed at construction, since there is no refresh method.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.ArticleInfo;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DailyArticlesGridAdapter extends BaseAdapter {

	private List<ArticleInfo> articles;

	private LayoutInflater inflater;

	public DailyArticlesGridAdapter(Context context, List<ArticleInfo> articles) {
		this.articles = articles;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public ArticleInfo getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cell layout is inflated only when the grid has no recycled view to hand over.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditem_daily_article,
					parent, false);
		}
		ImageView cover = ViewHolder.get(convertView, R.id.article_cover);
		TextView title = ViewHolder.get(convertView, R.id.article_title);
		// The title and cover are set on every bind, overwriting whatever a recycled cell still
		// shows. The image loads asynchronously.
		title.setText(articles.get(position).title);
		ImageLoader.getInstance().displayImage(articles.get(position).cover,
				cover);
		return convertView;
	}

}
