/*
 * Shows a pull-to-refresh list of daily articles for one category, or the recommended list, loaded
 * page by page from a JSON POST endpoint. initDatas reads the launching intent, resets the paging
 * state, builds a fresh list and adapter, and sends the first request. onRefresh either restarts
 * from the newest items or asks for the page older than the last item shown. response parses the
 * reply, replaces or extends articelsList according to refresh_mode, and switches the list between
 * both pull directions and pull-down only. The activity is registered on the EventBus in onCreate
 * so that response-type 8989 events can close the spinner.
 */
package com.torlanex.android.qiujieda.view.daily;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.torlanex.android.qiujieda.adapter.DailyArticlesListAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NotificationId;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DailyArticlesActivity extends VolleyBaseFragmentActivity implements OnRefreshListener<ListView>{

	/**
	 * These are the two values of refresh_mode: DOWN replaces the list with the newest page, and
	 * UP appends an older page.
	 */
	private static final int REFRESH_MODE_DOWN = 1100;
	private static final int REFRESH_MODE_UP = 1101;
	/**
	 * This identifier is passed to responseListener and matched in response to route the article
	 * reply.
	 */
	private static final int REQUEST_DAILY_DATA = 8991;
	private ImageButton btn_back;
	
	private TextView tv_title;
	private PullToRefreshListView mPullRefreshListView;
	private DailyArticlesListAdapter adapter;
	private TextView daily_articles_no_data;
	private LoadingDialogFragment loadingdialog;
	private String[] titles;
	private List<DailyArticleItemInfo> articelsList;
	/**
	 * type also indexes titles and Utils.DAILY_RED_POINT, so it must be a valid index into both
	 * arrays.
	 */
	private int type ;//列表的位置，决定标题和请求的分类
	private int requestCategoryId; //请求的文章分类id
	private LinearLayout no_content_layout;
	
	private boolean isRecommend = false;//是否请求推荐文章列表
	private boolean isPushMsg = false;//是否来自推送消息
	private int refresh_mode = REFRESH_MODE_DOWN;//刷新的模式，向下刷新，还是向上加载更多
	private boolean load_all = false;//是否加载完所有文章了
	/**
	 * The first cursor is one day ahead (1000*60*60*24 = 86,400,000 ms), so the first page
	 * includes everything up to now. Paging later moves it back to the createtime of the oldest
	 * loaded item.
	 */
	private long requestMaxtime = System.currentTimeMillis()+1000*60*60*24;//请求的最大时间
	/**
	 * A reply shorter than this ends paging; for example, 12 items returned for a request of 20
	 * sets load_all.
	 */
	private int queryNumber = 20;//一次请求的数量
	private boolean fromNotification = false;
	
	/**
	 * EventBus calls this on the main thread. For response type 8989 it closes the loading dialog
	 * and ends any running pull refresh.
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
		// Registration here is paired with unregister in onDestroy. initViews must run before
		// initDatas, because initDatas writes into the views that initViews finds.
		EventBus.getDefault().register(this);
		this.setContentView(R.layout.activity_daily_articles);
		initViews();
		initDatas(getIntent());
		
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent to the running instance reloads everything, since initDatas resets paging
		// and rebuilds the list and adapter.
		initDatas(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 101 && type == 6 && resultCode == RESULT_CANCELED){
			//日报推荐列表中，请求码101的页面被取消时关闭本页面
			finish();
		}
	}
	
	private void initDatas(Intent intent) {
		//取消日报相关的通知
		String currentIds = application.getCurrentNotificationId();
		if(!StringUtils.isEmpty(currentIds)){
			// The stored value is JSON parsed into NotificationId. When its dailyId is between 21
			// and 25, all five ids from 21 through 25 are cancelled, not only the stored one.
			NotificationId nidobj = new Gson().fromJson(currentIds, NotificationId.class);
			if(nidobj != null && nidobj.dailyId > 20 && nidobj.dailyId < 26){
				NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE);
				for(int i = 21;i<26;i++){
					mNotificationManager.cancel(i);
				}
			}
			
		}
		
		fromNotification = intent.getBooleanExtra("from_notification",false);
		if(fromNotification){
			//来自通知栏的消息，需要将相应信息记录到UBC中
			
			if(!application.isMainActivityRunning()){
				//来自通知栏消息，需要调用UBC的初始化方法
				Utils.UBCEnvironment(activity, application.getDeviceId_2(), application.getUserToken(), application.getUserNameAndPasswd().get("username"));
			}
			// The current time in milliseconds is sent as the event time string, together with the
			// push message id from the intent.
			String UBCEventTime = String.valueOf(System.currentTimeMillis());
			Utils.UBCEvent(activity, UBCEventTime, application.getDeviceId_2(), intent.getStringExtra("pushmessageid"), 4, 0, 0, this.getClass().getSimpleName(), application.getUserToken());
		}
		
		
		
		// Paging state is reset so that a reused instance starts again from the newest page.
		refresh_mode = REFRESH_MODE_DOWN;
		requestMaxtime = System.currentTimeMillis()+1000*60*60*24;
		load_all = false;
		isPushMsg = intent.getBooleanExtra("pushmsg", false);
		isRecommend = intent.getBooleanExtra("recommend", false);
		// The default is 1. Types 1 to 4 map to the same category id. Type 6 only changes the
		// empty-list text, and other values keep the previous requestCategoryId.
		type = intent.getIntExtra("getposition", 1);  
		application.setDailyShowRedPoint(Utils.DAILY_RED_POINT[type], false);
		if(type == 1){
			requestCategoryId = 1;
		}else if(type == 2){
			requestCategoryId = 2;
		}else if(type == 3){
			requestCategoryId = 3;
		}else if(type == 4){
			requestCategoryId = 4;
		}else if(type == 6){
			daily_articles_no_data.setText(R.string.daily_recommend_no_data);
		}
		titles = getResources().getStringArray(R.array.findfragment_daily_title);
		tv_title.setText(titles[type]);

		
		// A new dialog and a new empty list are made on every call, and the adapter is rebuilt
		// over that list, so items from an earlier intent disappear.
		loadingdialog = LoadingDialogFragment.newInstance(0, false);
		articelsList = new ArrayList<DailyArticleItemInfo>();
		
		
		adapter = new DailyArticlesListAdapter(activity,articelsList);
		mPullRefreshListView.setAdapter(adapter);
		if(!loadingdialog.isAdded()){
			loadingdialog.show(getSupportFragmentManager(), "request daily datas");
		}
		requestDailyDatas();
		
	}

	private void initViews() {
		no_content_layout = (LinearLayout) findViewById(R.id.daily_wwtj_no_content_layout);
		btn_back = (ImageButton)findViewById(R.id.daily_articles_btn_back);
		tv_title = (TextView)findViewById(R.id.daily_articles_title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.daily_articles_listview);
		// BOTH allows pull down to refresh and pull up to load more. response narrows this to
		// PULL_FROM_START when no older page is left.
		mPullRefreshListView.setMode(Mode.BOTH);
		// The first proxy sets the header (pull down) label and the second the footer (pull up)
		// label. The refreshing and release labels apply to both.
		mPullRefreshListView.getLoadingLayoutProxy(true,false).setPullLabel(getString(R.string.pull_down_load));
		mPullRefreshListView.getLoadingLayoutProxy(false,true).setPullLabel(getString(R.string.pull_up_load));
		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_load));
		mPullRefreshListView.setOnRefreshListener(this);
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backOpt();
			}
		});
		daily_articles_no_data = (TextView)findViewById(R.id.daily_articles_no_data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent to backOpt and consumed, so the default handling does not also run; other
		// keys fall through.
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backOpt();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void backOpt(){
		if(isPushMsg){
			//来自推送消息，返回主页面
			Intent intent = new Intent(activity,MainTabActivity.class);
			// CLEAR_TOP brings an existing MainTabActivity to the front and removes the activities
			// above it. The extra tells it that the user came from a push message.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("from_wwtj_pushmsg", true);
			startActivity(intent);
			finish();
		}else{
			finish();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A header pull reloads from the newest article. A footer pull pages backwards, using the
		// createtime of the last loaded item as the new maxtime.
		if(mPullRefreshListView.isHeaderShown()){
			refresh_mode = REFRESH_MODE_DOWN;
			requestMaxtime = System.currentTimeMillis()+1000*60*60*24;
			requestDailyDatas();
		}else if(mPullRefreshListView.isFooterShown()){
			// Once everything is loaded, the footer spinner is stopped at once and pulling up is
			// turned off without a request.
			if(load_all){
				mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			}else if(!ListUtils.isEmpty(articelsList)){
				refresh_mode = REFRESH_MODE_UP;
				requestMaxtime = articelsList.get(articelsList.size()-1).createtime;
				requestDailyDatas();
			}
		}
		
	}
	
	/**
	 * Gson writes these field names as the JSON keys of the recommend request; no category is
	 * sent.
	 */
	class RequestRecommendInfo {
	    int querynumber; //: 索要返回的文章条数, int
	    long  maxtime; //:请求的最大时间，毫秒数 ,long
	    String usertoken; //
	}
	/**
	 * This is the request body for the category endpoint; categoryid comes from requestCategoryId.
	 */
	class RequestInfo {
		int  categoryid; //: 文章分类id
	    int querynumber; //: 索要返回的文章条数, int
	    long  maxtime; //:请求的最大时间，毫秒数 ,long
	    String usertoken; //
		
	}
	
	/**
	 * getBody builds the body when Volley sends the request, so it reads the queryNumber,
	 * requestMaxtime and user token current at that moment.
	 */
	private void requestDailyDatas() {
		JsonObjectRequest request;
		// isRecommend selects the recommend endpoint; otherwise the category articles endpoint is
		// used.
		if(isRecommend){
			request = new JsonObjectRequest(Method.POST, "http://api.daily.example:8080/userservicev1/api/dailyv1/recommend.json", null, responseListener(REQUEST_DAILY_DATA), errorListener()){
				public byte[] getBody() {
					Gson gson = new Gson();
					RequestRecommendInfo info = new RequestRecommendInfo();
					info.usertoken = application.getUserToken();
					info.querynumber = queryNumber;
					info.maxtime = requestMaxtime;
					String jsonstring = gson.toJson(info);
					byte[] body = null;
					// Java always supports UTF-8, so the catch is not expected to run; if it did,
					// getBody would return null.
					try {
						body = jsonstring.getBytes("utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return body;
				}
			};
		}else{
			request = new JsonObjectRequest(Method.POST, "http://api.daily.example:8080/userservicev1/api/dailyv1/articles.json", null, responseListener(REQUEST_DAILY_DATA), errorListener()){
				public byte[] getBody() {
					Gson gson = new Gson();
					RequestInfo info = new RequestInfo();
					info.categoryid = requestCategoryId;
					info.querynumber = queryNumber;
					info.maxtime = requestMaxtime;
					info.usertoken = application.getUserToken();
					String jsonstring = gson.toJson(info);
					byte[] body = null;
					try {
						body = jsonstring.getBytes("utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return body;
				}
			};
		}
		// The reply comes back through response with REQUEST_DAILY_DATA.
		executeRequest(request);
	}
	/**
	 * Shape of the JSON reply; only payload is read.
	 */
	class ResponseInfo{
		int result;
		String message;
		List<DailyArticleItemInfo> payload;
	}

	@Override
	public void response(String response, int identifier) {
		// Dismissing with state loss allowed lets the dialog close even when the reply arrives
		// after the state is saved.
		if(loadingdialog != null && loadingdialog.isAdded()){
			loadingdialog.dismissAllowingStateLoss();
		}
		
		switch(identifier){
		case REQUEST_DAILY_DATA:
			Gson gson = new Gson();
			ResponseInfo resultInfo = gson.fromJson(response.toString(), new TypeToken<ResponseInfo>(){}.getType());
			mPullRefreshListView.onRefreshComplete();
			List<DailyArticleItemInfo> refreshList = new ArrayList<DailyArticleItemInfo>();
			List<DailyArticleItemInfo> resultList = resultInfo.payload;
			// The reply size decides the pull mode. An empty or short reply disables pulling up,
			// while a full page (20 of 20) keeps BOTH so more can be loaded.
			if(resultList.size()<=0){

				// The empty view replaces the list only when nothing at all is loaded.
				if(articelsList.size() <= 0){
					no_content_layout.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				}
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				
				
			}else if(resultList.size()<queryNumber){
				load_all = true;
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				
			}else{
				load_all = false;
				mPullRefreshListView.setMode(Mode.BOTH);

			}
			// A pull-down reply makes the returned list object itself the new articelsList, so
			// later appends go into it. A pull-up reply is added after the existing items.
			if(refresh_mode == REFRESH_MODE_DOWN){
				articelsList.clear();
				articelsList = resultList;
				adapter.refresh(articelsList);
			}else{
				articelsList.addAll(resultList);
				adapter.refresh(articelsList);
			}
			if(articelsList.size()>0){
				no_content_layout.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
			// Stores the newest item's createtime, or the current time if the list is empty, as
			// the last-click time for this list's red-dot key.
			application.setLastClickTime(Utils.DAILY_RED_POINT[type], articelsList.size()>0?articelsList.get(0).createtime:System.currentTimeMillis());
			
			
			
			break;
		}
	}

	@Override
	public void repeatRequest(int identifier) {
		requestDailyDatas();
	}

	@Override
	public void beforeLogin() {
		if(loadingdialog != null && loadingdialog.isAdded()){
			loadingdialog.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
}
