/*
 * Optional step for binding an invite code, which returns RESULT_OK to its caller only when the
 * server accepts the code. Skip and the back key both finish with RESULT_CANCELED. Confirming a
 * non-empty code shows a progress dialog and POSTs the code with the stored user token as JSON.
 * This screen reads the reply through its own Response.Listener, so the base class's response()
 * callback is left empty.
 */
package com.torlanex.android.qiujieda.view.login;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.lm.android.librarys.styled_dialogs_library.ProgressDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class InputInviteCodeActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {

	private Button btn_ok;
	private View rootView;
	private ImageView logo;
	private TextView company_name;
	private EditText input_invite_code;
	private Button btn_skip;
	
	/**进度对话框构建器*/
	private ProgressDialogFragment.ProgressDialogBuilder dialogbuilder;
	/**请求中显示的对话框*/
	private DialogFragment loginDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_invite_code);
		initView();
		// Built after initView and used in bandInviteCode to show the progress dialog, whose
		// handle is kept in loginDialog.
		dialogbuilder= ProgressDialogFragment.createBuilder(activity, getSupportFragmentManager());
		dialogbuilder.setMessage(R.string.please_wait);
	}
	
	@Override
	protected void onResume() {
		// MobclickAgent page tracking uses the class name; onPageStart here is matched by
		// onPageEnd in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}
	private void initView() {
		
		rootView = findViewById(R.id.input_invite_code_layout);
		logo = (ImageView) findViewById(R.id.input_invite_code_logo);
		input_invite_code = (EditText) findViewById(R.id.input_invite_code_input_code);
		btn_skip = (Button) findViewById(R.id.input_invite_code_skip);
		btn_ok = (Button) findViewById(R.id.input_invite_code_ok);
		company_name = (TextView) findViewById(R.id.input_invite_company_name);
		btn_skip.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		// 软键盘弹出时隐藏 logo 和公司名
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

					// Uses the same 150 px height gap as the password screen to hide the logo and
					// company name while the keyboard is up.
					if (rootView.getRootView().getHeight() - rootView.getHeight() > 150) {
					
						logo.setVisibility(View.GONE);
						company_name.setVisibility(View.GONE);
					} else {
						
						logo.setVisibility(View.VISIBLE);
						company_name.setVisibility(View.VISIBLE);
					}
				 
			}

		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so leaving always reports RESULT_CANCELED rather than the
		// default result.
		if(keyCode==KeyEvent.KEYCODE_BACK){ 
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.input_invite_code_ok:
				bandInviteCode();
				break;
				
			case R.id.input_invite_code_skip:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}

	private void bandInviteCode() {
		
		// Only an empty code is rejected here; any other text is sent to the server for
		// validation.
		if (input_invite_code.getText().toString() == null || input_invite_code.getText().toString().equalsIgnoreCase("")) {
			Utils.showToast(activity, R.string.please_input_invite_code);
		}else {
			
			// The dialog is shown before the request is queued and is dismissed in the response
			// listener.
			loginDialog = dialogbuilder.show();
			changePassword();
		}
		
	}
	
	private void changePassword() {
		
		JsonObjectRequest request = new JsonObjectRequest(Method.POST,"http://api.app.example:8080/userservice/api/customer/beinvited.json",null,
				responseListener(), errorListener()) {

			@Override
			public byte[] getBody() {
				Gson gson = new Gson();
				// Gson serializes the field names invitecode and usertoken as the JSON keys, so
				// renaming these fields changes the request body.
				RequestInfo info = new RequestInfo();
				info.invitecode = input_invite_code.getText().toString();
				info.usertoken = application.getUserToken();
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
	 * Serialized only through the default reflection of its two fields.
	 */
	class RequestInfo {
		String invitecode;
		String usertoken;
	}
	
	private Response.Listener<JSONObject> responseListener() {

		return new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				loginDialog.dismiss();
				Gson gson = new Gson();
				NetResultInfo resultInfo = gson.fromJson(response.toString(),
						new TypeToken<NetResultInfo>() {}.getType());
				// A result of 0 means the code was bound, and the caller gets RESULT_OK; any other
				// value keeps the user on this screen with an error toast.
				if (resultInfo.getResult() == 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					Utils.showToast(activity, R.string.invite_code_error);
				}
			}
		};
	}

	@Override
	public void beforeLogin() {
		
	}

	/**
	 * Unused here, because changePassword supplies its own listener instead of one keyed by
	 * request code.
	 */
	@Override
	public void response(String payload, int requestCode) {
		
	}

	@Override
	public void repeatRequest(int requestCode) {
		
	}
}
