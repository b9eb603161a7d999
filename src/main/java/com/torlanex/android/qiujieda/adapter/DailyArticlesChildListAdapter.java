/*
 * Shows the articles of one DailyArticleItemInfo group as list rows. A group with a single article
 * renders as one large card: date, big image, title, description and a "go to details" label. In a
 * larger group, position 0 is a big image with the date and an overlaid title, and every later
 * position is a compact title and thumbnail row. A tap on any row starts ArticleDetailsActivity
 * with the article's id, url, title, description and thumbnail URL as extras. The single-card
 * choice is made once in the constructor from the group's size.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.daily.ArticleDetailsActivity;
import com.torlanex.android.qiujieda.view.daily.DailyArticleItemInfo;
import com.torlanex.android.qiujieda.view.daily.DailyItemInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DailyArticlesChildListAdapter extends BaseAdapter {

	private DailyArticleItemInfo article;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * True when the group has at most one article, and decided only in the constructor. An empty
	 * group also gives true, but then getCount is 0 and no row is drawn.
	 */
	private boolean onlyOne;

	public DailyArticlesChildListAdapter(Context context,
			DailyArticleItemInfo articelList) {
		this.context = context;
		this.article = articelList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// For example, a group of 3 articles gives onlyOne = false, so the big-plus-small layout
		// is used, while a group of 1 gives true.
		if (article.articlelist.size() > 1) {
			onlyOne = false;
		} else {
			onlyOne = true;
		}
	}

	/**
	 * Swaps in the new group without recomputing onlyOne, so the layout style stays the one chosen
	 * from the group passed to the constructor.
	 */
	public void refresh(DailyArticleItemInfo articleList) {
		this.article = articleList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return article.articlelist.size();
	}

	@Override
	public DailyItemInfo getItem(int position) {
		return article.articlelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflated row holds both the big and the small layouts. Each branch below chooses
		// which parts are visible.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listitem_daily_multi_item_layout, parent, false);
		}
		LinearLayout time_layout = ViewHolder.get(convertView,
				R.id.daily_multi_item_reply_layout);
		TextView tv_date = ViewHolder.get(convertView,
				R.id.daily_multi_item_reply_date);
		LinearLayout bigimg_layout = ViewHolder.get(convertView,
				R.id.daily_multi_item_bigimg_layout);
		ImageView big_img = ViewHolder.get(convertView,
				R.id.daily_multi_item_big_img);
		TextView big_img_title = ViewHolder.get(convertView,
				R.id.daily_multi_item_big_img_title);
		TextView big_img_describe = ViewHolder.get(convertView,
				R.id.daily_multi_item_big_img_describe);
		TextView tv_goto_details = ViewHolder.get(convertView,
				R.id.daily_multi_item_big_img_goto);
		LinearLayout small_layout = ViewHolder.get(convertView,
				R.id.daily_multi_item_small_layout);
		TextView small_title = ViewHolder.get(convertView,
				R.id.daily_multi_item_small_title);
		ImageView small_img = ViewHolder.get(convertView,
				R.id.daily_multi_item_small_img);
		TextView single_item_big_title = ViewHolder.get(convertView,
				R.id.daily_single_item_big_img_title);
		// Every visibility is set explicitly in each branch, because a recycled row may come from
		// a different branch. This branch shows single_item_big_title and hides the overlay title
		// big_img_title. The position-0 branch below does the reverse.
		if (onlyOne) {
			time_layout.setVisibility(View.VISIBLE);
			bigimg_layout.setVisibility(View.VISIBLE);
			big_img_title.setVisibility(View.GONE);
			big_img_describe.setVisibility(View.VISIBLE);
			tv_goto_details.setVisibility(View.VISIBLE);
			small_layout.setVisibility(View.GONE);
			tv_date.setText(Utils.millisToDate4(article.createtime));
			ImageLoader.getInstance().displayImage(
					article.articlelist.get(position).thumbnailimageurl,
					big_img);
			single_item_big_title
					.setText(article.articlelist.get(position).title);
			single_item_big_title.setVisibility(View.VISIBLE);
			big_img_describe
					.setText(article.articlelist.get(position).desciption);
			// The click handler reads the article through the article field and the captured
			// position when the tap happens, not at bind time.
			bigimg_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The five extras are the same in all three click handlers: id, url
					// (contenturl), title, description (desciption) and thumbnailimageurl.
					Intent intent = new Intent(context,
							ArticleDetailsActivity.class);
					intent.putExtra("id",
							article.articlelist.get(position).id);
					intent.putExtra("url",
							article.articlelist.get(position).contenturl);
					intent.putExtra("title",
							article.articlelist.get(position).title);
					intent.putExtra("description",
							article.articlelist.get(position).desciption);
					intent.putExtra("thumbnailimageurl",
							article.articlelist.get(position).thumbnailimageurl);
					context.startActivity(intent);
				}
			});
		} else {
			// First row of a group of several: a big image with the overlay title and the date,
			// with no description or details label.
			if (position == 0) {
				time_layout.setVisibility(View.VISIBLE);
				bigimg_layout.setVisibility(View.VISIBLE);
				big_img_title.setVisibility(View.VISIBLE);
				big_img_describe.setVisibility(View.GONE);
				tv_goto_details.setVisibility(View.GONE);
				small_layout.setVisibility(View.GONE);
				single_item_big_title.setVisibility(View.GONE);
				tv_date.setText(Utils.millisToDate4(article.createtime));
				ImageLoader.getInstance()
						.displayImage(
								article.articlelist.get(position).thumbnailimageurl,
								big_img);
				big_img_title
						.setText(article.articlelist.get(position).title);
				bigimg_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ArticleDetailsActivity.class);
						intent.putExtra("id",
								article.articlelist.get(position).id);
						intent.putExtra("url",
								article.articlelist.get(position).contenturl);
						intent.putExtra("title",
								article.articlelist.get(position).title);
						intent.putExtra("description",
								article.articlelist.get(position).desciption);
						intent.putExtra("thumbnailimageurl",
								article.articlelist.get(position).thumbnailimageurl);
						context.startActivity(intent);
					}
				});
			} else {
				time_layout.setVisibility(View.GONE);
				bigimg_layout.setVisibility(View.GONE);
				small_layout.setVisibility(View.VISIBLE);
				small_title.setText(article.articlelist.get(position).title);
				ImageLoader
						.getInstance()
						.displayImage(
								article.articlelist.get(position).thumbnailimageurl,
								small_img);
				// The listener goes on the small layout here, because the big-image layout is GONE
				// in this branch.
				small_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ArticleDetailsActivity.class);
						intent.putExtra("id",
								article.articlelist.get(position).id);
						intent.putExtra("url",
								article.articlelist.get(position).contenturl);
						intent.putExtra("title",
								article.articlelist.get(position).title);
						intent.putExtra("description",
								article.articlelist.get(position).desciption);
						intent.putExtra("thumbnailimageurl",
								article.articlelist.get(position).thumbnailimageurl);
						context.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}
}
