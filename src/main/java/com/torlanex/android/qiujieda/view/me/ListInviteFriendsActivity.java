/*
 * Lists the friends the user has invited, shows the count and reward, and gates an exchange action
 * on that count. onCreate builds an empty adapter, shows the loading dialog and posts the user
 * token. response() parses the reply into ResponseInfo, stores totalinvitecount, switches the
 * exchange button between its disabled and active look, formats the summary and hands the history
 * to the adapter. Tapping the button opens ExchangeFragment with the token once the count is at
 * least 5. An EventExchangeSuccess on the bus reloads everything with the dialog shown again.
 */
package com.torlanex.android.qiujieda.view.me;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.InviteFriendsListAdapter;
import com.torlanex.android.qiujieda.component.ExchangeFragment;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventExchangeSuccess;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListInviteFriendsActivity extends VolleyBaseFragmentActivity{
	private ImageButton list_invite_btn_back;
	private ImageView btn_exchange;
	private TextView list_invite_number;
	private ListView list_invite_friends;
	private InviteFriendsListAdapter adapter;
	/**
	 * Starts empty so the adapter has a list before the first reply, then is replaced wholesale by
	 * the reply's history.
	 */
	private List<InviteFriendItemInfo> list;
	private final int REQUEST_INVITE_INFO = 8841;
	private LoadingDialogFragment loadingdialog;
	/**
	 * Last count from the server; it stays 0 until a reply arrives, so until then the exchange tap
	 * does nothing.
	 */
	private int totalinvitecount=0;
	public void onEventMainThread (EventVolleyResponse event){
		if(loadingdialog!=null && loadingdialog.isAdded()){
			loadingdialog.dismiss();
		}
	}
	
	/**
	 * Reloads after a successful exchange; isAdded keeps the same dialog fragment from being shown
	 * a second time while a load is still running.
	 */
	public void onEventMainThread (EventExchangeSuccess event){
		if(!loadingdialog.isAdded())
			loadingdialog.show(getSupportFragmentManager(), "get invite info");
		requestInviteInfo();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_list_invite_friends);
		loadingdialog=new LoadingDialogFragment();
		btn_exchange = (ImageView) findViewById(R.id.list_invite_friends_exchange);
		btn_exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same threshold of 5 as in response(). This check also covers the time before the
				// first reply, when setOnClickListener has left the button clickable.
				if(totalinvitecount >= 5){
					ExchangeFragment exchangeDialog = new ExchangeFragment();
					Bundle args = new Bundle();
					// The exchange dialog receives the token through its arguments under
					// "usertoken".
					args.putString("usertoken", application.getUserToken()); 
					exchangeDialog.setArguments(args);//参数设置
					exchangeDialog.show(getSupportFragmentManager(), "exchange dialog"); 
				}
			}
		});
		list_invite_btn_back = (ImageButton)findViewById(R.id.list_invite_btn_back);
		list_invite_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListInviteFriendsActivity.this.finish();
			}
		});
		list_invite_number = (TextView) findViewById(R.id.list_invite_number);
		list_invite_friends = (ListView) findViewById(R.id.list_invite_friends);
		
		list = new ArrayList<InviteFriendItemInfo>();
		// The adapter is given the list before the ListView gets it, and refresh later swaps in
		// the reply's data.
		adapter = new InviteFriendsListAdapter(activity, list);
		list_invite_friends.setAdapter(adapter);
		loadingdialog.show(getSupportFragmentManager(), "get invite info");
		requestInviteInfo();
		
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
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void requestInviteInfo() {
		// The null JSONObject means the posted body is only what getBody returns: the usertoken
		// field as UTF-8 JSON, sent to the invite-info endpoint.
		JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST, "http://appapi.example:8080/qjduserservicev1/api/customer/inviteinfo.json", null, responseListener(REQUEST_INVITE_INFO), errorListener()){
			@Override
			public byte[] getBody() {
				Gson gson=new Gson();
				RequestInfo innerRequest=new RequestInfo();
				innerRequest.usertoken=application.getUserToken();
				String json=gson.toJson(innerRequest,RequestInfo.class);
				try {
					return json==null?null:json.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return null;
			};
		};
		executeRequest(jsonRequest);
	}
	class RequestInfo{
		String usertoken;
	}
	@Override
	public void response(String response,int requestTag) {
		// Hidden before the tag is checked, so a reply with any tag closes the dialog.
		if(loadingdialog!=null && loadingdialog.isAdded())
			loadingdialog.dismiss();
		switch (requestTag) {
		case REQUEST_INVITE_INFO:
			Gson gson=new Gson();
			Type type=new TypeToken<ResponseInfo>(){}.getType();
			ResponseInfo result=gson.fromJson(response,type);
			// For example, a count of 3 sets the disabled drawable and setClickable(false) stops
			// taps; a count of 5 or more sets the selector and makes the button clickable again.
			totalinvitecount = result.payload.totalinvitecount;
			if(totalinvitecount < 5){
				btn_exchange.setBackgroundResource(R.drawable.me_yqhy_exchange_disable);
				btn_exchange.setClickable(false);
			}else{
				btn_exchange.setBackgroundResource(R.drawable.invite_friend_exchange_selector);
				btn_exchange.setClickable(true);
			}
			// The count and then the reward fill the format slots of invite_friends_result, and
			// the result goes through Html.fromHtml, so the resource may carry markup.
			String message = String.format(getString(R.string.invite_friends_result) ,result.payload.totalinvitecount,result.payload.rewardvalue);
			list_invite_number.setText(Html.fromHtml(message));
			// The field now points at the reply's list, which is also what the adapter's refresh
			// receives.
			list = result.payload.history;
			adapter.refresh(list);
			break;
		}
	}
	
	@Override
	public void repeatRequest(int requestTag) {
		requestInviteInfo();
	}
	
	@Override
	public void beforeLogin() {
		if(loadingdialog!=null && loadingdialog.isAdded())
			loadingdialog.dismiss();
	}
	/**
	 * Gson maps the reply's fields onto these classes by name; payload holds the count, reward and
	 * history this screen shows.
	 */
	class ResponseInfo{
		int result;
		String message;
		InviteInfo payload;
	}
	
	class InviteInfo{
		int totalinvitecount;
		int rewardvalue;
		List<InviteFriendItemInfo> history;
	}
	
	/**
	 * One invite record. It is declared public with public fields, which lets
	 * InviteFriendsListAdapter in another package read them.
	 */
	public class InviteFriendItemInfo{
		//邀请记录
		 public String phonenumber;
		 public String displayname;
		 public String pictureurl;
	}
	
}
