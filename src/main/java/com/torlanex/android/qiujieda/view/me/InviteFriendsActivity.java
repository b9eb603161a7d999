/*
 * Shows the current user's invite code and offers ways to pass it on. onCreate registers with
 * EventBus, shows a loading dialog and posts the user token. The base class routes the reply to
 * response() under REQUEST_INVITE_CODE, which hides the dialog, stores the payload in inviteCode
 * and renders it as HTML. clickButton hands inviteCode to the contact picker and the share helper,
 * so these get null if tapped before a reply arrives. The dialog is also hidden on any
 * EventVolleyResponse and in beforeLogin, and onDestroy undoes the EventBus registration.
 */
package com.torlanex.android.qiujieda.view.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.component.contactpicker.ContactSelectActivity;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * 
*@description :邀请好友
*
 */
public class InviteFriendsActivity extends VolleyBaseFragmentActivity{

	/**
	 * Tag given to responseListener and matched in response(), so this reply is told apart from
	 * any other request the base class delivers.
	 */
	private final int REQUEST_INVITE_CODE=8841;
	private TextView tv;
	private LoadingDialogFragment loadingdialog;
	/**
	 * Text form of the reply payload; null until response() has run, and passed on unchanged to
	 * the contact picker and the share helper.
	 */
	private String inviteCode;
	
	/**
	 * Runs on the main thread for every EventVolleyResponse on the default bus and only hides the
	 * loading dialog; the isAdded check skips dismiss when the dialog is not showing.
	 */
	public void onEventMainThread (EventVolleyResponse event){
		if(loadingdialog!=null && loadingdialog.isAdded()){
			loadingdialog.dismiss();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before the request is sent lets EventVolleyResponse events for it reach
		// onEventMainThread.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_invite_friends);
		loadingdialog=new LoadingDialogFragment();
		tv=(TextView)findViewById(R.id.my_invite_code);
		
		// The dialog covers the wait; response(), the event handler or beforeLogin hide it again.
		loadingdialog.show(getSupportFragmentManager(), "get invite code");
		requestInviteCode();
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
	
	public void clickButton(View view){
		switch (view.getId()) {
		case R.id.invite_friend_btn_back:
			this.finish();
			break;
		case R.id.invite_contacts:
			Intent intent = new Intent(activity, ContactSelectActivity.class);  
			intent.putExtra("invite_code", inviteCode);
			startActivity(intent);
			break;
		case R.id.invite_qq:
			Utils.showShareInvite(activity,activity, "QQ", inviteCode);
			break;
		case R.id.invite_wx:
			Utils.showShareInvite(activity,activity, "Wechat", inviteCode);
			break;
		case R.id.invite_sina:
			Utils.showShareInvite(activity,activity, "SinaWeibo", inviteCode);
			break;
		case R.id.invite_friends_list:
			Intent listfriends = new Intent(activity, ListInviteFriendsActivity.class);  
			startActivity(listfriends);
			break;
		case R.id.invite_rule:
			Intent inviterule = new Intent(activity, InviteRuleActivity.class);  
			startActivity(inviterule);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void requestInviteCode(){
		// The JSONObject argument is null, so the posted body comes only from getBody and holds
		// just the usertoken field of RequestInfo.
		JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST, "http://appapi.example:8080/qjduserservicev1/api/customer/invitecode.json",null, responseListener(REQUEST_INVITE_CODE), errorListener()){
			@Override
			public byte[] getBody() {
				Gson gson=new Gson();
				RequestInfo innerRequest=new RequestInfo();
				// The token is read when Volley asks for the body, not when the request object is
				// built.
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
	
	@Override
	public void response(String response, int requestTag) {
		switch (requestTag) {
		case REQUEST_INVITE_CODE:
			if(loadingdialog!=null && loadingdialog.isAdded())
				loadingdialog.dismiss();
			Gson gson=new Gson();
			Type type=new TypeToken<NetResultInfo>(){}.getType();
			NetResultInfo infos=gson.fromJson(response,type);
			// The payload is turned into text with toString, whatever its JSON type.
			inviteCode = infos.getPayload().toString(); 
			// htmlEncode escapes characters such as < and & in the code before it goes inside the
			// bold red markup, so Html.fromHtml shows the code literally.
			String inviteCodeText = "<big><big>我的邀请码：<B><font color=\"#FF0000\">"+TextUtils.htmlEncode(inviteCode)+"</B></big></big><br>让小伙伴们注册求解答时输入你的邀请码，即可成功推荐求解答应用喔！";
			tv.setText(Html.fromHtml(inviteCodeText));
			break;
		}
	}
	
	@Override
	public void repeatRequest(int requestTag) {
		// Retry hook of the base class; builds a fresh request, so the token is read again.
		requestInviteCode();
	}
	/**
	 * Body shape for Gson, serialised as {"usertoken":...}; by Gson's default a null token is left
	 * out and the body becomes {}.
	 */
	class RequestInfo{
		String usertoken;
	}
	
	@Override
	public void beforeLogin() {
		if(loadingdialog!=null && loadingdialog.isAdded())
			loadingdialog.dismiss();
	}
}
