/*
 * Shows the user's system messages in a pull-to-refresh list, fetched from the server in pages of
 * at most queryNumber items bounded by a display-time limit. onCreate and onNewIntent both call
 * operate, which clears the unread flag, cancels related notifications and logs a push-open event;
 * onCreate then shows a loading dialog and requests the first page. Pulling down reloads from an
 * hour past now, while pulling up asks for items up to the last loaded item's time. response
 * parses the reply and replaces or extends resultList, which the adapter shares. The pull mode
 * becomes BOTH only after a full page, so loading more is offered only when more may exist.
 */
package com.torlanex.android.qiujieda.view.me;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.MessageItem;
import com.torlanex.android.qiujieda.model.NotificationId;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends VolleyBaseFragmentActivity implements View.OnClickListener,  PullToRefreshBase.OnRefreshListener<ListView>{
	
	/**
	 * Passed to responseListener so that response and repeatRequest can tell this call's reply
	 * apart.
	 */
	private static final int REQUEST_SYSTEM_MESSAGE = 7738;
	private static final int REFRESH_MODE_DOWN  = 1000;
	private static final int REFRESH_MODE_UP  = 1001;
	private ImageButton btn_back;
	private PullToRefreshListView mPullRefreshListView;
	private TextView btn_clean;
	private List<MessageItem> resultList;
	private MessageListAdapter adapter;
	/**
	 * Page size sent to the server; a reply with fewer items than this is treated as the last
	 * page.
	 */
	private int queryNumber = 50;
	/**
	 * Upper time bound in milliseconds for the next query; starting one hour (3,600,000 ms) past
	 * the current clock includes items stamped up to an hour ahead.
	 */
	private long queryTime  = System.currentTimeMillis()+3600 * 1000;
	/**
	 * Starts as 0, which matches neither mode, so the first reply takes the append branch; on the
	 * still-empty list that has the same effect as replacing it.
	 */
	private int refresh_mode;
	private LinearLayout system_message_list_null;
	private LoadingDialogFragment loadingdialog;
	private boolean fromNotification = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so onEventMainThread receives error
		// events for the activity's whole life.
		EventBus.getDefault().register(this);
		loadingdialog = new LoadingDialogFragment();
		setContentView(R.layout.activity_system_message);
		Intent intent = getIntent();
		operate(intent);
		btn_back = (ImageButton)findViewById(R.id.system_message_btn_back);
		btn_back.setOnClickListener(this);
		btn_clean = (TextView)findViewById(R.id.system_message_btn_clean);
		btn_clean.setOnClickListener(this);
		system_message_list_null = (LinearLayout)findViewById(R.id.system_message_list_null);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.system_message_list);
		// Only pull-down is enabled until a full page has arrived.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The proxy for (true, false) labels the header and the proxy for (false, true) labels the
		// footer.
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_load));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_load));
		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_load));
		mPullRefreshListView.setOnRefreshListener(this);
		
		// The adapter holds this same list object, so clearing or appending here changes what is
		// shown once notifyDataSetChanged runs.
		resultList = new ArrayList<MessageItem>();
		adapter = new MessageListAdapter(resultList);
		mPullRefreshListView.setAdapter(adapter);
		// Dismissed later by response, by the 8989 error event or by beforeLogin, whichever comes
		// first.
		loadingdialog.show(getSupportFragmentManager(),"system message");
		requestSystemMessage();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		operate(intent);
	}
  
	private void operate(Intent intent) {
		application.setUnreadSysMsg(false);
		// 取消系统消息有关的通知
		String notificationIds = application.getCurrentNotificationId();
		// The stored id is JSON for a NotificationId; only when its systemMessageId lies between
		// 31 and 35 are all notifications 31 through 35 cancelled.
		if (!StringUtils.isEmpty(notificationIds)) {
			Gson gson = new Gson();
			NotificationId nfId = gson.fromJson(notificationIds, NotificationId.class);
			if (nfId != null) {
				if (nfId.systemMessageId > 30 && nfId.systemMessageId < 36) {
					NotificationManager mNotificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
					for (int i = 31; i < 36; i++) {
						mNotificationManager.cancel(i);
					}
				}
			}
		}
		
		// When opened from a push, logs an event carrying the push message id, first setting up
		// the environment if the main activity is not running.
		fromNotification = intent.getBooleanExtra("from_notification", false);
		if(fromNotification){
			if (!application.isMainActivityRunning()) {
				Utils.UBCEnvironment(activity, application.getDeviceId_2(),application.getUserToken(),application.getUserNameAndPasswd().get("username"));
			}
			Utils.UBCEvent(activity,
					String.valueOf(System.currentTimeMillis()),
					application.getDeviceId_2(),
					intent.getStringExtra("pushmessageid"),
					4,
					0,
					0,
					getClass().getSimpleName(),
					application.getUserToken());
		}
		
	}
	
	@Override
	protected void onResume() {
		// Page start here and page end in onPause keep analytics timing paired with visibility.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.system_message_btn_back:
			finishOpt();
			break;
		case R.id.system_message_btn_clean:
			// Only the local list is emptied and no request is sent, so a later pull-down loads
			// the messages again.
			resultList.clear();
			adapter.refresh(resultList);
			// Load-more is switched off because there is no last item left to page back from.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			Utils.showToast(activity, R.string.system_message_clean_success);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishOpt();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * When the main tab activity is not running, as when this screen was opened from a
	 * notification, it is started with CLEAR_TOP before finishing, so closing this screen still
	 * leaves the main screen.
	 */
	private void finishOpt() {
		if (application.isMainActivityRunning()) {
			finish();
		} else {
			Intent intent = new Intent(activity, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(EventVolleyResponse event) {
		switch (event.getResponseType()) {
		// Only type 8989 is handled: it stops the refresh spinner and, when the dialog was
		// showing, dismisses it and toasts any nonempty message.
		case 8989:
			mPullRefreshListView.onRefreshComplete();
			if(loadingdialog != null && loadingdialog.isAdded()){
				loadingdialog.dismiss();
				if(event.getMessage() != null && !event.getMessage().equalsIgnoreCase("")){
					Utils.showToast(activity, event.getMessage());
				}
			}
			break;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Header shown means a pull-down, so the time bound is reset and the first page reloaded.
		if(mPullRefreshListView.isHeaderShown()){
			queryTime = System.currentTimeMillis()+3600 * 1000;
			refresh_mode = REFRESH_MODE_DOWN;
			requestSystemMessage();
		}
		if(mPullRefreshListView.isFooterShown()){
			refresh_mode = REFRESH_MODE_UP;
			// Pull-up uses the last loaded item's displaytime as maxtime; for example, a last item
			// at time T asks for up to 50 items with maxtime T.
			queryTime = resultList.get(resultList.size()-1).displaytime;
			requestSystemMessage();
		}
	}
	
	private void requestSystemMessage(){
		// The JSON body argument is null and getBody builds the body when the request is sent, so
		// queryTime must be set before this call; Gson sends the fields as usertoken, maxtime and
		// querynumber.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "http://api.service.example:8080/userservice/api/message/list.json", null, responseListener(REQUEST_SYSTEM_MESSAGE), errorListener()){
	    	@Override  
	    	public byte[] getBody() {
	    		Gson gson = new Gson();
	    		MessageRequestInfo info = new MessageRequestInfo();
	    		info.usertoken = application.getUserToken();
	    		info.maxtime = queryTime;
	    		info.querynumber = queryNumber;
	    		String payload = gson.toJson(info);
	    		byte[] request = null;
	    		try {
					request = payload.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	    		return request;
	    	}
		};
		executeRequest(request);
	 }
	
	/**
	 * Gson uses these field names as JSON keys, so renaming them changes what the server receives.
	 */
	class MessageRequestInfo{
		String usertoken;
		long maxtime;
		int querynumber;
	}
	
	class MessageResponseInfo{
		int result;
		String message;
		List<MessageItem> payload;
	}
	
	@Override
	public void response(String payload, int requestCode) {
		switch(requestCode){
		case REQUEST_SYSTEM_MESSAGE:
			if(loadingdialog != null && loadingdialog.isAdded()){
				loadingdialog.dismiss();
			}
			Gson gson = new Gson();
			final TypeToken<MessageResponseInfo> typeJson = new TypeToken<MessageResponseInfo>() {
			};
			MessageResponseInfo resultInfo = gson.fromJson(payload, typeJson.getType());
			// Only result 0 updates the list; any other value just ends the refresh and leaves the
			// list unchanged.
			if(resultInfo.result == 0){
				// Three cases follow: items arrived and are shown; an empty load-more with data
				// already present only turns off pull-up; otherwise the empty view replaces the
				// list and pulling is disabled.
				if(resultInfo.payload != null && resultInfo.payload.size() > 0){
					system_message_list_null.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					if (refresh_mode == REFRESH_MODE_DOWN){
						resultList.clear();
						resultList.addAll(resultInfo.payload);
					}else{
						resultList.addAll(resultInfo.payload);
					}
					// With queryNumber 50, a reply of 50 items enables BOTH so that pull-up can
					// fetch older items, while a reply of 12 leaves only pull-down.
					if(resultInfo.payload.size()< queryNumber){
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);	
					}else{
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					adapter.refresh(resultList);
					// Stores the display time of the list's first item in the application after
					// every successful load.
					application.setSystemMessageTime(resultList.get(0).displaytime);
				}else if(refresh_mode == REFRESH_MODE_UP && resultList.size() > 0){
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					mPullRefreshListView.setVisibility(View.GONE);
					system_message_list_null.setVisibility(View.VISIBLE);
				}
				mPullRefreshListView.onRefreshComplete();
			}else{
				mPullRefreshListView.onRefreshComplete();
			}
			break;
		}
	}
	
	 /**
	  * Reads whatever list it was last given by reference, so refresh with the shared list only
	  * needs to notify the view.
	  */
	 class MessageListAdapter extends BaseAdapter{
		private List<MessageItem> messageList = new ArrayList<MessageItem>();
		private LayoutInflater inflater;
		
		MessageListAdapter(List<MessageItem> messageList) {
			this.messageList = messageList;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void refresh(List<MessageItem> messageList) {
			this.messageList = messageList;
			SystemMessageActivity.MessageListAdapter.this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public MessageItem getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates a row only when no recycled view is offered; otherwise the old row's views
			// are refilled below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_system_message, parent, false);
			}
			
			TextView content = ViewHolder.get(convertView, R.id.item_system_message_content);
			TextView data = ViewHolder.get(convertView, R.id.item_system_message_data);
			
			content.setText(messageList.get(position).content);
			data.setText(Utils.millisToDate4(messageList.get(position).displaytime));
			return convertView;
		}
	}

	@Override
	public void repeatRequest(int requestCode) {
		switch(requestCode){
		case REQUEST_SYSTEM_MESSAGE:
			requestSystemMessage();
			break;
		}
	}
	@Override
	public void beforeLogin() {
		if(loadingdialog != null && loadingdialog.isAdded()){
			loadingdialog.dismissAllowingStateLoss();
		}
	}
	
}
