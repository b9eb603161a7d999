/*
 * Shows the results of a search within the user's questions, or a hint when there are none. The
 * first data comes from the fragment arguments when the view is created. Later results arrive as
 * bus events on the main thread and rebuild the list the same way. Tapping a row opens the detail
 * screen for that question, passing the search range taken from the arguments.
 */
package com.torlanex.android.qiujieda.view.myquestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.MyQuestionSearchResultListAdapter;
import com.torlanex.android.qiujieda.event.EventMyQuestionGetSearchResult;
import com.torlanex.android.qiujieda.fragment.VolleyBaseFragment;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends VolleyBaseFragment {
	
	private ListView resultListView;
	private TextView tv;
	private List<SearchResultInfo> resultList;
	
	private MyQuestionSearchResultListAdapter adapter;
	
	public static final int TISHI_GONE = 800;
	public static final int TISHI_NO_RESULT = 801;
	/**
	 * Only TISHI_GONE and TISHI_NO_RESULT change the view; any other value leaves the list and
	 * hint as they were.
	 */
	private int tishiType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * This needs onCreateView to have already run, because refreshView uses tv and resultListView.
	 */
	public void onEventMainThread(EventMyQuestionGetSearchResult event){
		refreshView(event.getSearchResult(),true);
	}
	
	/**
	 * Parses the JSON string "searchResults" into SearchResultInfo objects. A missing "tishiType"
	 * counts as TISHI_NO_RESULT. For TISHI_GONE it builds a new adapter limited to the bundle's
	 * "searchBundle" range. For TISHI_NO_RESULT it hides the list and shows the hint.
	 */
	private void refreshView(Bundle bundle,boolean isComeFromEvent){
		Gson gson = new Gson();
		resultList = gson.fromJson(bundle.getString("searchResults"), new TypeToken<ArrayList<SearchResultInfo>>(){}.getType());
		tishiType = bundle.getInt("tishiType", TISHI_NO_RESULT);
		switch (tishiType) {
		case TISHI_GONE:
			tv.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
			adapter = new MyQuestionSearchResultListAdapter(activity, resultList);
			adapter.setSearchRange(bundle.getBundle("searchBundle"));
			resultListView.setAdapter(adapter);
			break;
		case TISHI_NO_RESULT:
			tv.setText(R.string.my_question_details_auto_tishi2);
			tv.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_result_details, container, false);
		resultListView = (ListView) view.findViewById(R.id.result_details_answer_list);
		tv = (TextView) view.findViewById(R.id.my_question_details_no_answer_tishi);
		refreshView(getArguments(),false);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					Intent intent = new Intent(activity,ResultDetailsActivity.class);
					// The item comes from the adapter built by the latest refresh, so the position
					// matches the list the user sees.
					intent.putExtra("questionid", adapter.getItem(position).id);
					// The range always comes from the arguments, even when an event has replaced
					// the results.
					intent.putExtra("searchrange", getArguments().getBundle("searchBundle"));
					startActivity(intent);
			}
		});
		return view;
	}
	@Override
	public void response(String response, int responseId) {
		
	}
	@Override
	public void beforeLogin() {
		
	}
	@Override
	public void repeatRequest(int responseId) {
		
	}
	
}
