/*
 * Shows the top or favourite daily list, chosen by the position extra, and loads it page by page
 * from a JSON POST endpoint. onCreate sets the endpoint and list once, while onResume resets the
 * time cursor and requests the newest page whenever the screen comes back to the foreground.
 * onRefresh reloads from the newest item or pages back from the last item's createtime. response
 * replaces or extends dailyList and updates the empty view and pull modes. Tapping a row opens
 * ArticleDetailsActivity with that item's fields.
 */
package com.torlanex.android.qiujieda.view.daily;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.DailyTopAndRecommendAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DailyTopAndFavoriteActivity extends VolleyBaseFragmentActivity implements OnRefreshListener<ListView>{
	private static final int REFRESH_MODE_DOWN = 1100;
	private static final int REFRESH_MODE_UP = 1101;
	private static final int REQUEST_DAILY_DATA = 8991;
	
	private ImageButton btn_back;
	private String url ;
	private TextView tv_title;
	private PullToRefreshListView mPullRefreshListView;
	private LoadingDialogFragment loadingdialog;
	private String[] titles;
	private List<DailyItemInfo> dailyList;
	private DailyTopAndRecommendAdapter adapter;
	/**
	 * type indexes titles. A value of 0 selects the top list and 5 the favourite list, and these
	 * two values also decide the empty-list text.
	 */
	private int type;//从哪个列表跳过来的
	private LinearLayout img_favorite_no_data;
	private TextView daily_top_recommend_tishi;
	
	
	private int refresh_mode = REFRESH_MODE_DOWN;//刷新的模式，向下刷新，还是向上加载更多
	private boolean load_all = false;//是否加载完所有文章了
	/**
	 * A reply shorter than 50 ends paging.
	 */
	private int queryNumber = 50;//一次请求的数量
	
	/**
	 * onResume sets this to one day ahead of now, and paging moves it back to the last item's
	 * createtime.
	 */
	private long requestMaxtime = 0;
	
	/**
	 * For EventBus response type 8989, this closes the loading dialog and stops a running pull
	 * refresh.
	 */
	public void onEventMainThread(EventVolleyResponse event){
		
		switch(event.getResponseType()){
		case 8989:
			if(loadingdialog != null && loadingdialog.isAdded()){
				loadingdialog.dismiss();
			}
			if(mPullRefreshListView.isRefreshing()){
				mPullRefreshListView.onRefreshComplete();
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		this.setContentView(R.layout.activity_daily_top_and_recommend);
		initViews();
		loadingdialog = LoadingDialogFragment.newInstance(0, false);
		type = getIntent().getIntExtra("getposition", 0);
		titles = getResources().getStringArray(R.array.findfragment_daily_title);
		tv_title.setText(titles[type]);
		// Both known types start with pull down only. response switches to BOTH once a full page
		// arrives.
		if(type == 0){
			url = "http://api.daily.example:8080/userservicev1/api/dailyv1/top.json";
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		}else if(type ==5){
			url = "http://api.daily.example:8080/userservicev1/api/dailyv1/listfavourite.json";
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		}
		dailyList = new ArrayList<DailyItemInfo>();
		adapter = new DailyTopAndRecommendAdapter(activity, dailyList);
		
		mPullRefreshListView.getLoadingLayoutProxy(true,false).setPullLabel(getString(R.string.pull_down_load));
		mPullRefreshListView.getLoadingLayoutProxy(false,true).setPullLabel(getString(R.string.pull_up_load));
		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_load));
		
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity,ArticleDetailsActivity.class);
				// Subtracting one turns the clicked list position into a dailyList index, treating
				// position 0 as a row before the first article.
				intent.putExtra("id", dailyList.get(position-1).id);
				intent.putExtra("url", dailyList.get(position-1).contenturl);
				intent.putExtra("title", dailyList.get(position-1).title);
				intent.putExtra("description", dailyList.get(position-1).desciption);
				intent.putExtra("thumbnailimageurl", dailyList.get(position-1).thumbnailimageurl);
				startActivity(intent);
			}
		});
		// The dialog is shown here, but the first request is sent from onResume, which follows
		// onCreate.
		if(!loadingdialog.isAdded()){
			loadingdialog.show(getSupportFragmentManager(), "request daily datas");
		}
	}

	@Override
	protected void onResume() {
		// Every return to the screen resets the cursor to one day ahead of now and fetches again,
		// so the list reloads from the newest item.
		requestMaxtime = System.currentTimeMillis()+1000*60*60*24;
		requestDailyDatas();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	private void initViews() {
		btn_back = (ImageButton)findViewById(R.id.daily_tr_btn_back);
		tv_title = (TextView)findViewById(R.id.daily_tr_title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.daily_tr_listview);
		img_favorite_no_data = (LinearLayout) findViewById(R.id.daily_top_and_favorite_no_data);
		daily_top_recommend_tishi = (TextView)findViewById(R.id.daily_top_recommend_tishi);
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A header pull restarts from the newest item. A footer pull asks for items older than the
		// last one, or just stops the spinner and disables pulling up once everything is loaded.
		if(mPullRefreshListView.isHeaderShown()){
			refresh_mode = REFRESH_MODE_DOWN;
			requestMaxtime = System.currentTimeMillis()+1000*60*60*24;
			requestDailyDatas();
		}else if(mPullRefreshListView.isFooterShown()){
			if(load_all){
				mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			}else if(!ListUtils.isEmpty(dailyList)){
				refresh_mode = REFRESH_MODE_UP;
				requestMaxtime = dailyList.get(dailyList.size()-1).createtime;
				requestDailyDatas();
			}
		}
		
	}
	
	/**
	 * Gson writes these field names as JSON keys. No category is sent, since the chosen endpoint
	 * already selects the list.
	 */
	class RequestInfo {
	    int querynumber; //: 索要返回的文章条数, int
	    long  maxtime; //:请求的最大时间，毫秒数 ,long
	    String usertoken; //
		
	}
	
	private void requestDailyDatas() {
		// getBody runs when Volley sends the request, so the body carries the cursor and token
		// current at that moment.
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, responseListener(REQUEST_DAILY_DATA), errorListener()){
			public byte[] getBody() {
				Gson gson = new Gson();
				RequestInfo info = new RequestInfo();
				info.usertoken = application.getUserToken();
				info.querynumber = queryNumber;
				info.maxtime = requestMaxtime;
				String jsonstring = gson.toJson(info);
				byte[] body = null;
				try {
					// Java always supports UTF-8, so the catch is not expected to run; if it did,
					// getBody would return null.
					body = jsonstring.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return body;
			}
		};
		executeRequest(request);
	}
	/**
	 * Shape of the JSON reply; only payload is read.
	 */
	class ResponseInfo{
		int result;
		String message;
		List<DailyItemInfo> payload;
	}

	@Override
	public void response(String response, int identifier) {
		if(loadingdialog.isAdded()){
			loadingdialog.dismiss();
		}
		
		switch(identifier){
		case REQUEST_DAILY_DATA:
			Gson gson = new Gson();
			ResponseInfo resultInfo = gson.fromJson(response.toString(), new TypeToken<ResponseInfo>(){}.getType());
			mPullRefreshListView.onRefreshComplete();
			List<DailyItemInfo> refreshList = new ArrayList<DailyItemInfo>();
			List<DailyItemInfo> resultList = resultInfo.payload;
			// The list is replaced or extended before the size checks, so the empty-state test
			// below sees the merged list.
			if(refresh_mode == REFRESH_MODE_DOWN){
				dailyList.clear();
				dailyList = resultList;
			}else{
				dailyList.addAll(resultList);
			}
			// For an empty reply, the empty view with type-specific text shows only when nothing
			// is loaded at all; in either case pulling up is disabled.
			if(resultList.size()<=0){
				if(dailyList.size()<=0){
					if(type == 0){
						daily_top_recommend_tishi.setText(R.string.daily_articles_no_data);
					}else if(type == 5){
						daily_top_recommend_tishi.setText(R.string.daily_no_data);
					}
					img_favorite_no_data.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				}
				
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				
				
			}else if(resultList.size()<queryNumber){
				// A short page, for example 30 of 50, means nothing older remains, so pulling up
				// is turned off. For the top list, a toast appears when more than one page's worth
				// is loaded.
				load_all = true;
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				if(dailyList.size() > queryNumber && type == 0){
					Utils.showToast(activity, R.string.no_new_daily_currently);
				}
				mPullRefreshListView.setVisibility(View.VISIBLE);
				img_favorite_no_data.setVisibility(View.GONE);
			}else{
				// A full page of 50 may have more behind it, so both pull directions are enabled.
				load_all = false;
				mPullRefreshListView.setMode(Mode.BOTH);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				img_favorite_no_data.setVisibility(View.GONE);
			}
			// Both branches pass dailyList to the adapter; after a pull down, this is the returned
			// list object itself.
			if(refresh_mode == REFRESH_MODE_DOWN){
				adapter.refresh(dailyList);
			}else{
				adapter.refresh(dailyList);
			}
			break;
		}
	}

	@Override
	public void repeatRequest(int identifier) {
		requestDailyDatas();
	}

	@Override
	public void beforeLogin() {
		if(loadingdialog.isAdded()){
			loadingdialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
}
