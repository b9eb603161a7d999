/*
 * RecyclerView adapter that shows an ArticleInfo list as title and cover items. The isDailyHot
 * flag chooses which of two image views in the item layout serves as the cover. An optional
 * listener reports item clicks with the adapter position.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.ArticleInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DailyRecyclerViewAdapter extends
		RecyclerView.Adapter<DailyRecyclerViewAdapter.ViewHolder> {
	/**
	 * Stays null until setOnItemClickLitener is called, and items bound before that call get no
	 * click handler.
	 */
	private OnRecyclerViewItemClickLitener mOnItemClickLitener;

	public DailyRecyclerViewAdapter(Context context,
			List<ArticleInfo> articles, boolean isDailyHot) {
		this.context = context;
		this.articles = articles;
		this.articleHot = isDailyHot;
	}

	public void setOnItemClickLitener(
			OnRecyclerViewItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		public ImageView cover;
		public TextView title;

		public ViewHolder(View item) {
			super(item);
			// The inner class reads articleHot from the outer adapter. Hot lists use
			// article_cover, and all others use article_cover2. The chosen view is forced visible.
			if (articleHot) {
				this.cover = (ImageView) item.findViewById(R.id.article_cover);
			} else {
				this.cover = (ImageView) item.findViewById(R.id.article_cover2);
			}
			
			this.cover.setVisibility(View.VISIBLE);
			this.title = (TextView) item.findViewById(R.id.article_title);
		}

	}

	/**
	 * Callback for item taps; it receives the tapped view and the position captured when the item
	 * was bound.
	 */
	public static interface OnRecyclerViewItemClickLitener {
		void onItemClick(View view, int position);
	}

	private Context context;
	private List<ArticleInfo> articles;
	private boolean articleHot;

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		// Inflated with a null parent, so the view is not attached to the RecyclerView and no
		// parent-based layout params are applied during inflation.
		View view = View.inflate(context,
				R.layout.listitem_daily_article_item_layout, null);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		viewHolder.title.setText(articles.get(position).title);
		ImageLoader.getInstance().displayImage(articles.get(position).cover,
				viewHolder.cover);
		// FIT_XY stretches the loaded cover to fill the view's bounds exactly, ignoring the
		// image's aspect ratio.
		viewHolder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
		// The position is captured at bind time. If items are inserted or removed without a
		// rebind, the reported position can differ from the item's current one.
		if (mOnItemClickLitener != null) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(v, position);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return articles.size();
	}

}
