/*
 * Lets a signed-in user change their password. Either the submit button or the Done action on the
 * last field runs canRegister, and only when that passes does changePassword post the token and
 * both passwords as JSON. The response handler then stores the token returned in the payload along
 * with the new credentials, refreshes Utils.UBCEnvironment, and finishes. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy, and onEventMainThread closes the loading
 * dialog for every volley event. Copy and paste are blocked on all three fields by disabling long
 * press and refusing the selection action mode.
 */
package com.torlanex.android.qiujieda.view.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

@SuppressLint("NewApi")
public class ChangePasswordActivity extends VolleyBaseFragmentActivity implements View.OnClickListener, ActionMode.Callback {

	/**
	 * Request code passed to responseListener so that response can route the reply.
	 */
	private static final int GET_PASSWORD = 7701;
	private ImageView btn_back;
	private EditText edt_input_old_password;
	private EditText edt_input_new_password;
	private EditText edt_input_password_again;
	private Button btn_get_pwd_now;
	private LoadingDialogFragment loadingdialog;
	/**
	 * Every EventVolleyResponse closes the loading dialog first. dismissAllowingStateLoss avoids
	 * the exception a plain dismiss throws after the state has been saved. Type 8989 also shows a
	 * toast.
	 */
	public void onEventMainThread(EventVolleyResponse event){
		if (loadingdialog != null && loadingdialog.isAdded()) {
			loadingdialog.dismissAllowingStateLoss();
		}
		switch (event.getResponseType()) {
		case 8989:
			Utils.showToast(activity, R.string.input_correct_changedata);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_change_password);
		loadingdialog = new LoadingDialogFragment();
		initViews();

	}

	private void initViews() {
		btn_back = (ImageView) findViewById(R.id.change_password_btn_back);
		edt_input_old_password = (EditText) findViewById(R.id.get_password_input_old_password);
		edt_input_new_password = (EditText) findViewById(R.id.get_password_input_new_password);
		edt_input_password_again = (EditText) findViewById(R.id.get_password_input_password_again);
		btn_get_pwd_now = (Button) findViewById(R.id.change_password_get_password_now);

		btn_back.setOnClickListener(this);
		btn_get_pwd_now.setOnClickListener(this);

		edt_input_old_password.setFocusable(true);
		edt_input_old_password.setFocusableInTouchMode(true);
		edt_input_old_password.requestFocus();

		edt_input_password_again.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Returning false lets the keyboard's default Done handling continue after the
				// request is started.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (canRegister()) {
						changePassword();
					}

				}
				return false;
			}
		});
		// Long-click is disabled, and the action-mode callback returns false from
		// onCreateActionMode, so no text-selection menu can appear and passwords cannot be copied
		// or pasted. IME_FLAG_NO_FULLSCREEN keeps the layout visible instead of showing a
		// full-screen editor.
		edt_input_old_password.setLongClickable(false);
		edt_input_old_password.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		edt_input_new_password.setLongClickable(false);
		edt_input_new_password.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		edt_input_password_again.setLongClickable(false);
		edt_input_password_again.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		edt_input_old_password.setCustomSelectionActionModeCallback(this);
		edt_input_new_password.setCustomSelectionActionModeCallback(this);
		edt_input_password_again.setCustomSelectionActionModeCallback(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_password_btn_back:
			finish();
			break;
		case R.id.change_password_get_password_now:
			if (canRegister()) {
				changePassword();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order, and only the first failure shows a toast: empty fields, then
	 * new length between 6 and 14 inclusive, then match, then different from the old password.
	 * Example: new "abc12" (5 chars) fails on length; new and confirm "abc123" with old "abc123"
	 * fails on sameness.
	 */
	private boolean canRegister() {
		boolean can_g_p = false;
		String old_password = edt_input_old_password.getText().toString();
		String new_password = edt_input_new_password.getText().toString();
		String password_again = edt_input_password_again.getText().toString();

		if (old_password.equals("")) {
			Utils.showToast(activity, R.string.change_password_old_psw);
		} else if (new_password.equals("")) {
			Utils.showToast(activity, R.string.change_password_new_psw);
		} else if (password_again.equals("")) {
			Utils.showToast(activity, R.string.change_password_new_psw_again);
		} else if (new_password.length() >= 6 && new_password.length() <= 14) {
			if (new_password.equals(password_again)) {
				if(old_password.equals(new_password)){
					Utils.showToast(activity, R.string.change_password_new_psw_same);
				}else{
					can_g_p = true;
				}
			} else {
				Utils.showToast(activity, R.string.change_password_new_psw_different);
			}
		} else {

			Utils.showToast(activity, getString(R.string.change_please_input)+getString(R.string.register_input_password_tishi));

		}

		return can_g_p;
	}

	private void changePassword() {
		// The dialog is shown before queueing and is closed in response, in beforeLogin, or on any
		// volley event.
		loadingdialog.show(getSupportFragmentManager(), "change password");
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "http://appapi.app-service.example:8080/userservicev1/api/customer/changepassword.json", null,
				responseListener(GET_PASSWORD), errorListener()) {
			@Override
			public byte[] getBody() {
				Gson gson = new Gson();
				ChangePasswordInfo changePasswordInfo = new ChangePasswordInfo();
				changePasswordInfo.usertoken = application.getUserToken();
				changePasswordInfo.oldpassword = edt_input_old_password.getText().toString();
				changePasswordInfo.newpassword = edt_input_new_password.getText().toString();
				String payload = gson.toJson(changePasswordInfo);
				byte[] request = null;
				try {
					request = payload.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return request;
			}
		};
		// 30-second timeout, no retries, backoff multiplier 1.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
		RequestManager.addToRequestQueue(request, this);
	}

	@Override
	public void response(String payload, int requestCode) {
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_PASSWORD:
			loadingdialog.dismiss();
			NetResultInfo resultInfo = gson.fromJson(payload, new TypeToken<NetResultInfo>() {
			}.getType());
			Utils.showToast(activity, R.string.change_password_new_psw_ok);
			// The reply payload becomes the new user token, and the stored password is replaced
			// with the new field text under the existing username.
			String userToken = resultInfo.getPayload().toString();
			application.setUserToken(userToken);
			application.setUserNameAndPasswd(application.getUserNameAndPasswd().get("username"), edt_input_new_password.getText().toString());
			Utils.UBCEnvironment(activity, application.getDeviceId_2(), application.getUserToken(), application.getUserNameAndPasswd().get("username"));
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void repeatRequest(int requestCode) {
		
	}

	@Override
	public void beforeLogin() {
		// Closes the dialog only when it is visible.
		if (loadingdialog.isVisible()) {
			loadingdialog.dismiss();
		}

	}

	/**
	 * Gson uses the field names as the JSON keys usertoken, oldpassword and newpassword.
	 */
	class ChangePasswordInfo {
		String usertoken;
		/**
		 * 原密码
		 */
		String oldpassword;
		/**
		 * 新密码
		 */
		String newpassword;

	}
	// 仅允许输入字母和数字
	public void inputType(EditText editText){
		// Only the last character is examined: unless it is an ASCII digit or letter (0x30-0x39,
		// 0x41-0x5A, 0x61-0x7A), it is removed and the cursor is moved to the end. For example,
		// "ab#" becomes "ab". Any exception is ignored.
		try{
			String getpassword = editText.getText().toString();
			if(getpassword.length() >= 1){
				String lastword = getpassword.substring(getpassword.length()-1,getpassword.length());
				int mid = lastword.toCharArray()[0];
				if((mid>=0x30 && mid<=0x39) || (mid>=0X41 && mid<=0X5A) || (mid>=0x61 && mid<=0x7A)){
				}else{
					String realword = getpassword.substring(0,getpassword.length()-1);
					editText.setText(realword);
					editText.setSelection(realword.length());
					editText.setFocusable(true);
					editText.requestFocus();
				}
			}
		}catch(Exception e){
			
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the bus stops delivering events to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

}
