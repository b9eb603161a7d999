/*
 * Shows the invite rules from a bundled asset together with the user's own invite code. onCreate
 * fills the rule text at once from invite_rules.txt, then shows a loading dialog and posts the
 * user token. The reply comes back through response() under REQUEST_INVITE_CODE, which hides the
 * dialog and writes the payload text into invite_rule_code. The EventBus registration in onCreate
 * is undone in onDestroy, and the dialog is also hidden on any EventVolleyResponse and in
 * beforeLogin.
 */
package com.torlanex.android.qiujieda.view.me;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class InviteRuleActivity extends VolleyBaseFragmentActivity{
	/**
	 * Tag given to responseListener and matched in response() to pick out the invite-code reply.
	 */
	private final int REQUEST_INVITE_CODE=8841;
	private TextView invite_rule_code;
	private ImageButton invite_rule_btn_back;
	private LoadingDialogFragment loadingdialog;
	
	/**
	 * Main-thread handler for every EventVolleyResponse on the default bus; it only hides the
	 * loading dialog, and isAdded keeps dismiss from running when it is not showing.
	 */
	public void onEventMainThread (EventVolleyResponse event){
		if(loadingdialog!=null && loadingdialog.isAdded()){
			loadingdialog.dismiss();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_invite_rule);
		
		loadingdialog=new LoadingDialogFragment();
		TextView rule = (TextView) findViewById(R.id.invite_rule_text);
		// The asset text is rendered with Html.fromHtml, so markup in it shows formatted; this
		// happens before any network call and does not wait for it.
		rule.setText(Html.fromHtml(Utils.getFromAssets(activity,"invite_rules.txt")));
		
		invite_rule_code = (TextView) findViewById(R.id.invite_rule_code);
		invite_rule_btn_back = (ImageButton) findViewById(R.id.invite_rule_btn_back);
		// Back button finishes the activity directly rather than through a layout click method.
		invite_rule_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteRuleActivity.this.finish();
			}
		});
		
		// Shown before the request so it covers the wait; it is hidden by response(), the event
		// handler or beforeLogin.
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void requestInviteCode(){
		// With a null JSONObject, the posted body is whatever getBody returns: the usertoken field
		// of RequestInfo as UTF-8 JSON.
		JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST, "http://appapi.example:8080/qjduserservicev1/api/customer/invitecode.json",null, responseListener(REQUEST_INVITE_CODE), errorListener()){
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
	
	
	
	@Override
	public void response(String response, int requestTag) {
		switch (requestTag) {
		case REQUEST_INVITE_CODE:
			if(loadingdialog!=null && loadingdialog.isAdded())
				loadingdialog.dismiss();
			Gson gson=new Gson();
			Type type=new TypeToken<NetResultInfo>(){}.getType();
			NetResultInfo infos=gson.fromJson(response,type);
			// The payload goes in as plain text through toString, with no HTML escaping or markup.
			invite_rule_code.setText(infos.getPayload().toString());
			break;
		}
	}
	@Override
	public void repeatRequest(int requestTag) {
		// Retry hook of the base class; sends a new request that reads the token again.
		requestInviteCode();
	}
	/**
	 * Body shape for Gson; serialises to {"usertoken":...}.
	 */
	class RequestInfo{
		String usertoken;
	}
	
	@Override
	public void beforeLogin() {
		// Hides the dialog when the base class calls beforeLogin, so it does not stay over the
		// screen.
		if(loadingdialog!=null && loadingdialog.isAdded())
			loadingdialog.dismiss();
	}
}
