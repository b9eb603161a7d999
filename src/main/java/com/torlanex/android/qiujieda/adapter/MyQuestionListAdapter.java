/*
 * Lists the user's submitted questions with subject and grade, creation time, solved state, a
 * thumbnail of the question image, a difficulty rating and indicator icons. Deletion is not done
 * here: the delete button posts an EventDeleteMyQuestionById carrying the row position and
 * question id on the default EventBus, for a subscriber to act on. setApplication must be called
 * before the list is shown, because getView reads the app's isRemoveQJDB flag for every row.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventDeleteMyQuestionById;
import com.torlanex.android.qiujieda.model.ProblemItem;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyQuestionListAdapter extends BaseAdapter
{

	private Context context;
	private List<ProblemItem> list;
	private LayoutInflater inflater;
	/**
	 * Supplies isRemoveQJDB, which overrides the hurriedup icon.
	 */
	private QiuJieDaApp application;
	/**
	 * Kept from the constructor for the colour lookups in getView.
	 */
	private Resources res;

	public MyQuestionListAdapter(Context context, List<ProblemItem> list)
	{
		super();
		this.context = context;
		this.list = list;
		res = this.context.getResources();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setApplication(QiuJieDaApp application)
	{
		this.application = application;
	}

	public void refresh(List<ProblemItem> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public ProblemItem getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.listitem_my_question,
					parent, false);
		}

		TextView tv_subject = ViewHolder.get(convertView,
				R.id.listitem_my_question_subject);
		TextView tv_time = ViewHolder.get(convertView,
				R.id.listitem_my_question_time);
		TextView img_state = ViewHolder.get(convertView,
				R.id.listitem_my_question_state);
		ImageView question_img = ViewHolder.get(convertView,
				R.id.listitem_my_question_img);
		RatingBar ratingBar = ViewHolder.get(convertView,
				R.id.listitem_search_question_result_ratingBar);
		ImageView delete = ViewHolder.get(convertView,
				R.id.listitem_my_question_result_delete);
		ImageView vip_icon = ViewHolder.get(convertView,
				R.id.listitem_my_question_vip_icon);
		ImageView comment_icon = ViewHolder.get(convertView,
				R.id.listitem_my_question_comment_icon);

		tv_subject.setText(Utils.subjectToZh(context,
				list.get(position).grade, list.get(position).subject));
		tv_time.setText(Utils.millisToDate(list.get(position).createtime));

		// status is compared case-insensitively with "solved"; any other value is shown with the
		// unsolved text and colour.
		String status = list.get(position).status;
		img_state
				.setText(status.equalsIgnoreCase("solved") ? context
						.getString(R.string.my_question_solved) : context
						.getString(R.string.my_question_unsolved));
		img_state
				.setTextColor(status.equalsIgnoreCase("solved") ? res
						.getColor(R.color.question_solved) : res
						.getColor(R.color.question_unsolved));
		ImageLoader.getInstance().displayImage(
				list.get(position).contentimageurl, question_img);
		ratingBar.setRating(list.get(position).hard);
		// The comment icon shows only when comment is non-null and non-empty.
		comment_icon
				.setVisibility(list.get(position).comment != null
						&& !list.get(position).comment.equalsIgnoreCase("") ? View.VISIBLE
						: View.GONE);
		// hurriedup shows the VIP icon, but isRemoveQJDB hides it regardless; for example,
		// hurriedup true with the flag set ends up GONE.
		vip_icon.setVisibility(list.get(position).hurriedup ? View.VISIBLE
				: View.GONE);
		if (application.isRemoveQJDB())
			vip_icon.setVisibility(View.GONE);

		delete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Sends both the bind-time position and the question id, so the subscriber can
				// find the item in the list and by id.
				EventBus.getDefault().post(
						new EventDeleteMyQuestionById(position, list
								.get(position).id));
			}
		});

		return convertView;
	}

}
