/*
 * Renders the follow-up thread of a question, where each MyQuestionAskMoreInfo row is either a
 * follow-up by the user or an answer by a human editor, chosen by its ask flag, and may carry
 * text, a voice clip and images. Answers show an underlined sender link that opens
 * XiaoBianDetailsActivity with the senderId. Voice rows get a bubble whose width grows with the
 * clip length and plays through AudioPlayClickListener. Tapping the image opens
 * AskMoreImageBrowserActivity with all of the row's URLs as JSON, and refresh replaces the list
 * and redraws it.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.MyQuestionAskMoreInfo;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.myquestion.AskMoreImageBrowserActivity;
import com.torlanex.android.qiujieda.view.myquestion.AudioPlayClickListener;
import com.torlanex.android.qiujieda.view.xiaobian.XiaoBianDetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyQuestionAskMoreListAdapter extends BaseAdapter
{
	private Context context;
	private List<MyQuestionAskMoreInfo> list;
	private LayoutInflater inflater;
	/**
	 * Screen density supplied by the caller, used to turn the dp-based width of the voice bubble
	 * into pixels.
	 */
	private float density;
	
	public MyQuestionAskMoreListAdapter(Context context, List<MyQuestionAskMoreInfo> list, float density)
	{
		super();
		this.context = context;
		this.list = list;
		this.density = density;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void refresh(List<MyQuestionAskMoreInfo> list)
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
	public MyQuestionAskMoreInfo getItem(int position)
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
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_my_question_human_result, parent, false);
		}
		
		RelativeLayout titleLayout = ViewHolder.get(convertView, R.id.listitem_my_question_human_result_title_layout);
		TextView title = ViewHolder.get(convertView, R.id.listitem_my_question_human_result_title);
		TextView titleSender = ViewHolder.get(convertView, R.id.listitem_my_question_human_result_sender);
		TextView content = ViewHolder.get(convertView, R.id.listitem_my_question_human_result_content);
		ImageView img = ViewHolder.get(convertView, R.id.listitem_my_question_human_result_img);
		ImageView icon = ViewHolder.get(convertView, R.id.listitem_my_question_human_result_icon);
		LinearLayout voice_layout = ViewHolder.get(convertView, R.id.listitem_my_question_human_result_audio_layout);
		ImageView voice = ViewHolder.get(convertView, R.id.listitem_my_question_human_result_audio_img);
		TextView time = ViewHolder.get(convertView, R.id.listitem_my_question_human_result_audio_time);
		
		title.setText(list.get(position).title);
		// ask picks the header colour: the follow-up colour when true, the human-answer colour
		// otherwise.
		titleLayout.setBackgroundColor(list.get(position).ask ? Utils.getColor(context, R.color.my_question_zuiwen) : Utils.getColor(context, R.color.my_question_rengongjieda));
		// Follow-ups show no sender; answers format the sender into a localized string and wrap it
		// in u tags so that Html.fromHtml renders it underlined.
		titleSender.setText(list.get(position).ask ? "" : Html.fromHtml("<u>" + String.format(context.getString(R.string.my_question_details_human_xiaobian_answer), list.get(position).sender) + "</u>"));
		titleSender.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Opens the editor's profile for the senderId of the row bound at this position.
				Intent intent = new Intent(context, XiaoBianDetailsActivity.class);
				intent.putExtra("id", list.get(position).senderId);
				context.startActivity(intent);
			}
		});
		
		// 语音：按时长设置宽度
		if (list.get(position).voice != null && !list.get(position).voice.equalsIgnoreCase(""))
		{
			voice_layout.setVisibility(View.VISIBLE);
			// audioseconds is truncated to whole seconds and followed by two apostrophes as the
			// seconds mark.
			time.setText((int) (list.get(position).audioseconds) + "''");
			
			final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) voice.getLayoutParams();
			// The width is 68 dp plus 2 dp for each second after the first, times density; for
			// example, 10 seconds at density 2.0 gives (68 + 18) * 2 = 172 px, and 1 second gives
			// 68 dp.
			layoutParams.width = (int) ((68 + 2 * ((int) (list.get(position).audioseconds) - 1)) * density);
			voice.setLayoutParams(layoutParams);
			
			voice.setOnClickListener(new AudioPlayClickListener(context, list.get(position).voice, voice));
		}
		else
		{
			// Voice visibility is set in both branches so a recycled row never keeps the previous
			// row's voice bubble.
			voice_layout.setVisibility(View.GONE);
		}
		
		// The icon is hidden when singleImage is true and shown otherwise.
		icon.setVisibility(list.get(position).singleImage ? View.GONE : View.VISIBLE);
		
		if (list.get(position).urls != null && list.get(position).urls.size() > 0)
		{
			// Only the first URL is shown inline; the browser receives the whole list as JSON.
			ImageLoader.getInstance().displayImage(list.get(position).urls.get(0), img);
			img.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, AskMoreImageBrowserActivity.class);
					// 参数from_ask_more_answer表示从追问详情结果列表界面打开
					intent.putExtra("from_ask_more_answer", true);
					// The starting position is the fixed value 1, whichever URL is displayed.
					intent.putExtra("ask_more_img_position", 1);
					intent.putExtra("img_path", new Gson().toJson(list.get(position).urls));
					context.startActivity(intent);
				}
			});
			img.setVisibility(View.VISIBLE);
		}
		else
		{
			// Hiding the image here stops a recycled row from showing the image of an earlier row.
			img.setVisibility(View.GONE);
		}
		
		// Content that is only whitespace counts as empty and hides the text view.
		if (list.get(position).content != null && !list.get(position).content.trim().isEmpty())
		{
			content.setText(list.get(position).content);
			content.setVisibility(View.VISIBLE);
		}
		else
		{
			content.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
}
