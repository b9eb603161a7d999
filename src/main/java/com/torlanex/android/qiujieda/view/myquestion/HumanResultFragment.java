/*
 * Shows the follow-up entries of one question in a list, read from a JSON string in the fragment
 * arguments, with a tip header and an "ask more" footer button that opens AskMoreActivity. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy. In between,
 * onEventMainThread reloads the tip and the list from an event Bundle, refreshes the adapter and
 * drops the header. Entries with ask set count toward a cap of 20: at 20 the button is disabled,
 * and from 15 a click shows a toast with the remaining count. The event handler uses the views and
 * adapter built in onCreateView.
 */
package com.torlanex.android.qiujieda.view.myquestion;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.MyQuestionAskMoreListAdapter;
import com.torlanex.android.qiujieda.event.EventMyQuestionGetHumanResult;
import com.torlanex.android.qiujieda.fragment.VolleyBaseFragment;
import com.torlanex.android.qiujieda.model.MyQuestionAskMoreInfo;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HumanResultFragment extends VolleyBaseFragment {
	
	/**
	 * Codes read from the "tishiType" argument by setHumanTishi; TISHI_GONE matches no case there.
	 */
	public final static int TISHI_GONE = 900;
	public final static int TISHI_TYPE_1 = 901;
	public final static int TISHI_TYPE_2 = 902;
	public final static int TISHI_TYPE_3 = 903;
	public final static int TISHI_TYPE_4 = 904;
	public final static int TISHI_TYPE_5 = 905;
	
	private ListView resultListView; 
	private TextView btn_ask_more;
	private MyQuestionAskMoreListAdapter adapter;
	private List<MyQuestionAskMoreInfo> list;
	private LinearLayout headerLayout;
	private TextView ask_more_title;
	/**
	 * Set only when the header was added because the initial list was empty; the event handler
	 * checks it before removing the header.
	 */
	private boolean headerVisible = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive EventMyQuestionGetHumanResult until the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// "humanResultList" holds a JSON array of entries; a null or empty result is replaced
		// below by an empty ArrayList before it reaches the adapter.
		String temp = getArguments().getString("humanResultList");
		list = new Gson().fromJson(temp,
				new TypeToken<ArrayList<MyQuestionAskMoreInfo>>() {}.getType());
		
		View view = inflater.inflate(R.layout.fragment_result_details, container,false);

		LinearLayout footerLayout = new LinearLayout(activity);
		btn_ask_more = new TextView(activity);
		btn_ask_more.setBackgroundResource(R.drawable.btn_background_selector);
		btn_ask_more.setText(R.string.ask_more);
		btn_ask_more.setTextColor(getResources().getColor(R.color.btn_text_normal));
		btn_ask_more.setGravity(Gravity.CENTER);
		btn_ask_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The count is rebuilt on each click from the current list, which the event
				// handler may have replaced. With 17 asked entries the toast reports 20-17=3 and
				// AskMoreActivity still opens; at 20 the click returns without opening it.
				int askmore_counts = 0;
				if(!ListUtils.isEmpty(list)){
					for (MyQuestionAskMoreInfo temp : list) {
						if(temp.ask){
							askmore_counts++;
						} 
					}
				}
				if(askmore_counts >= 20){
					return;
				} else if(askmore_counts >= 15){
					Utils.showToast(activity, String.format(getString(R.string.ask_more_count_tishi), 20 - askmore_counts + ""));
				}
				Intent intent = new Intent(activity, AskMoreActivity.class);
				intent.putExtra("problemid",getArguments().getString("problemid"));
				startActivity(intent);
			}
		});
		// The same params object also sizes the header title below; setMargins takes pixels.
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(5, 10, 5, 10);
		footerLayout.addView(btn_ask_more, layoutParams);
		
		
		headerLayout = new LinearLayout(activity);
		ask_more_title = new TextView(activity);
		// ask_more_title must exist before this call, because setHumanTishi writes its text into
		// it.
		setHumanTishi(getArguments());
		ask_more_title.setPadding(10, 10, 10, 10);
		ask_more_title.setGravity(Gravity.CENTER_HORIZONTAL);
		headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		headerLayout.addView(ask_more_title, layoutParams);
		
		resultListView = (ListView) view.findViewById(R.id.result_details_answer_list);
		// Footer and header are added before setAdapter.
		resultListView.addFooterView(footerLayout);
		
		// The tip header appears only when there are no entries yet, and headerVisible records
		// that it was added.
		if(ListUtils.isEmpty(list)){
			list = new ArrayList<MyQuestionAskMoreInfo>();
			resultListView.addHeaderView(headerLayout);
			headerVisible = true;
		} 
		
		// 获取屏幕密度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// density goes to the adapter unchanged, for example 2.0 on a screen at twice baseline
		// density.
		float density = dm.density;
		int askmore_counts = 0;
		for (MyQuestionAskMoreInfo info : list) {
			if(info.ask){
				askmore_counts++;
			} 
		}
		// Same cap as in the click handler: at 20 asked entries the button shows the over-limit
		// text, greys out and stops reacting.
		if(askmore_counts >= 20){
			btn_ask_more.setText(R.string.ask_more_over_time);
			btn_ask_more.setEnabled(false);
			btn_ask_more.setTextColor(getResources().getColor(R.color.btn_text_disable));
		}
		// When this application flag is set, the button is hidden whatever the count.
		if(application.isRemoveQJDB()){
			btn_ask_more.setVisibility(View.GONE);
		}
		
		adapter = new MyQuestionAskMoreListAdapter(activity, list,density);
		resultListView.setAdapter(adapter);
		return view;
	}
	
	/**
	 * Picks the tip text from "isOthers" and "tishiType". The default type differs by branch:
	 * TISHI_TYPE_1 for another user's question, TISHI_TYPE_2 for one's own. So one's own question
	 * with no type gets human_tishi2, and TISHI_TYPE_4 formats in "xiaobianname".
	 */
	private void setHumanTishi(Bundle bundle){
		if(bundle.getBoolean("isOthers", false)){
			int tishyType = bundle.getInt("tishiType",TISHI_TYPE_1);
			switch (tishyType ) {
			case TISHI_TYPE_1:
				ask_more_title.setText(R.string.my_question_details_human_tishi2);
				break;
			case TISHI_TYPE_3:
				ask_more_title.setText(R.string.my_question_details_human_tishi5);
				break;
			case TISHI_TYPE_4:
				ask_more_title.setText(String.format(getString( R.string.my_question_details_human_tishi3), bundle.getString("xiaobianname")));
				break;
			case TISHI_TYPE_5:
			// For another user's question, TISHI_TYPE_2, TISHI_GONE and any unknown value also
			// land here.
			default:
				ask_more_title.setText(R.string.my_question_details_others_ask_more_tishi);
				break;
			}
		} else {
			int tishyType = bundle.getInt("tishiType",TISHI_TYPE_2);
			switch (tishyType) {
			case TISHI_TYPE_1:
				ask_more_title.setText(R.string.my_question_details_human_tishi1);
				break;
			case TISHI_TYPE_2:
				ask_more_title.setText(R.string.my_question_details_human_tishi2);
				break;
			case TISHI_TYPE_3:
				ask_more_title.setText(R.string.my_question_details_human_tishi5);
				break;
			case TISHI_TYPE_4:
				ask_more_title.setText(String.format(getString( R.string.my_question_details_human_tishi3), bundle.getString("xiaobianname")));
				break;
			case TISHI_TYPE_5:
				ask_more_title.setText(R.string.my_question_details_human_tishi4);
				break;
			// For one's own question, an unknown code leaves the title text as it was.
			default:
				break;
			}
		}
	}
	
	/* 
	 * 获取数据
	 * */
	public void onEventMainThread(EventMyQuestionGetHumanResult event){
		// The tip is updated even when the new list turns out empty.
		setHumanTishi(event.getHumanSearchResult());
		String temp = event.getHumanSearchResult().getString("humanResultList");
		list = new Gson().fromJson(temp,
				new TypeToken<ArrayList<MyQuestionAskMoreInfo>>() {
				}.getType());
		// The list field is replaced either way, but only a non-empty result refreshes the
		// adapter, updates the button or removes the header.
		if(list != null && list.size() > 0){
			int askmore_counts = 0;
			for (MyQuestionAskMoreInfo info : list) {
				if(info.ask){
					askmore_counts++;
				} 
			}
			// This only disables the button; nothing here enables it again.
			if(askmore_counts >= 20){
				btn_ask_more.setText(R.string.ask_more_over_time);
				btn_ask_more.setEnabled(false);
				btn_ask_more.setTextColor(getResources().getColor(R.color.btn_text_disable));
			}
			adapter.refresh(list);
			
			// Removes the tip header added in onCreateView for an initially empty list.
			if(headerVisible && list.size() > 0){
				resultListView.removeHeaderView(headerLayout);
			}
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * These VolleyBaseFragment callbacks are left empty.
	 */
	@Override
	public void beforeLogin() {

	}

	@Override
	public void response(String jsonObject, int id) {

	}

	@Override
	public void repeatRequest(int id) {

	}

}
