/*
 * Runs the phone-and-password login screen, posting the credentials as a JSON body through Volley
 * and closing itself with result 102 once the server accepts them. canLogin snapshots both inputs
 * into fields, login then shows a progress dialog and queues a request whose body is built from
 * that snapshot, and the response listener decides whether to store the session in the application
 * object or show an error. Register and password-recovery screens are opened for a result, and
 * their 102 is passed back up the same way. Events of type 8989 arriving on the EventBus close the
 * dialog and show their message.
 */
package com.torlanex.android.qiujieda.view.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.model.login.LoginInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.lm.android.librarys.styled_dialogs_library.ProgressDialogFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends VolleyBaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Kept so that every successful exit hands the caller back the intent it started this screen
	 * with.
	 */
	private Intent startIntent;
	private View rootView;
	private ImageView btn_back;
	private ImageView logo;
	private EditText input_phonenum;
	private EditText input_password;
	private Button btn_forget_password;
	private Button btn_login_now;
	private Button btn_register;
	/**
	 * Null until the first login() call, which assigns it before queuing the request, so the
	 * response listener can dismiss it without a null check.
	 */
	private DialogFragment loginDialog;
	private TextView company_name;
	private ProgressDialogFragment.ProgressDialogBuilder dialogbuilder;
	/**
	 * Filled by canLogin() and read later by getBody() and the success branch, so they always
	 * reflect the inputs at the moment of the last attempt.
	 */
	private String phoneNum;
	private String password;

	/**
	 * EventBus calls this on the main thread, so it can touch the dialog and show a toast;
	 * isAdded() keeps it from dismissing a dialog that is not showing.
	 */
	public void onEventMainThread(EventVolleyResponse event) {
		switch (event.getResponseType()) {
		case 8989:
			if (loginDialog!=null&&loginDialog.isAdded()) {
				loginDialog.dismiss();
			}
			if (!StringUtils.isEmpty(event.getMessage())) {
				Utils.showToast(activity, event.getMessage());
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; without it onEventMainThread never receives
		// anything.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_login);
		startIntent = getIntent();
		rootView = findViewById(R.id.login_layout);
		btn_back = (ImageView) findViewById(R.id.login_btn_back);
		logo = (ImageView) findViewById(R.id.login_logo);
		input_phonenum = (EditText) findViewById(R.id.login_input_phonenum);
		input_password = (EditText) findViewById(R.id.login_input_password);
		btn_forget_password = (Button) findViewById(R.id.login_forget_password);
		btn_login_now = (Button) findViewById(R.id.login_login_now);
		btn_register = (Button) findViewById(R.id.login_register);
		company_name = (TextView) findViewById(R.id.login_company_name);

		dialogbuilder = ProgressDialogFragment
				.createBuilder(activity, getSupportFragmentManager());
		dialogbuilder.setMessage(R.string.login_tishi);

		btn_back.setOnClickListener(this);
		btn_forget_password.setOnClickListener(this);
		btn_login_now.setOnClickListener(this);
		btn_register.setOnClickListener(this);

		// Hide the logo and company name while the soft keyboard is shown
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Height the keyboard takes from the layout, e.g. root 1920 minus layout
						// 1100 gives 820, above 150, so the logo hides; a small difference such as
						// a status bar stays under the threshold.
						int heightDiff = rootView.getRootView().getHeight()
								- rootView.getHeight();
						if (heightDiff > 150) {
							isInputting(true);
						} else {
							isInputting(false);
						}
					}
				});

		input_password.setLongClickable(false);
		input_password.setImeOptions(268435456);
		// The keyboard's Done action checks only for empty fields through canLogin, without the
		// number pattern check that the login button applies.
		input_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (canLogin()) {
						login();
					}
				}
				// Returning false leaves the key's default handling in place after the login
				// attempt.
				return false;
			}
		});

	}

	private void isInputting(boolean input) {
		if (input) {
			logo.setVisibility(View.GONE);
			company_name.setVisibility(View.GONE);
		} else {
			logo.setVisibility(View.VISIBLE);
			company_name.setVisibility(View.VISIBLE);
		}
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
	public void onClick(View v) {
		// Every click first closes the soft keyboard, before any branch runs.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.login_btn_back:
			finish();
			break;
		case R.id.login_login_now:
			// Accepts exactly eleven digits starting with 1 and a second character from the class,
			// e.g. 13812345678; trailing spaces are not trimmed here, so they make the match fail.
			Pattern p = Pattern.compile("^1[3|4|5|7|8]\\d{9}$");
			Matcher matcher = p.matcher(input_phonenum.getText().toString());
			if (matcher.find()) {// 号码正确
				if (canLogin()) {
					login();
				}

			} else {// 号码不正确
				Utils.showToast(activity, R.string.toast_loginactivity_login);
				// On a mismatch the whole number field is cleared and no request is sent.
				input_phonenum.setText("");
			}

			break;
		case R.id.login_forget_password:
			Intent toGetPassword = new Intent(activity,
					GetPasswordActivity.class);
			// Request codes 104 and 105 are matched again in onActivityResult to tell the two
			// child screens apart.
			startActivityForResult(toGetPassword, 104);
			break;
		case R.id.login_register:
			Intent toRegister = new Intent(activity, RegisterActivity.class);
			startActivityForResult(toRegister, 105);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If either child screen finishes with 102, this screen also finishes with 102, so the
		// caller reacts as if the login had succeeded; any other result keeps this screen open.
		if (requestCode == 104) {
			if (resultCode == 102) {
				if (startIntent != null) {
					setResult(102, startIntent);
				} else {
					setResult(102);
				}
				finish();
			}
		} else if (requestCode == 105) {
			if (resultCode == 102) {
				if (startIntent != null) {
					setResult(102, startIntent);
				} else {
					setResult(102);
				}
				finish();
			}
		}
	}

	/********
	 * 控制登录跳转的入口逻辑判断
	 */
	private boolean canLogin() {
		// Only the phone number is trimmed; the password is used exactly as typed, so a blank one
		// with spaces still counts as non-empty.
		phoneNum = input_phonenum.getText().toString().trim();
		password = input_password.getText().toString();
		if (phoneNum.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {
			Utils.showToast(activity, R.string.login_phonenum_passwd_null);
			return false;
		} else {
			return true;
		}
	}

	private void login() {
		loginDialog = dialogbuilder.show();
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST,
				"http://appapi.example:8080/userservicev1/api/customer/login.json",
				null,
				responseListener(),
				errorListener(

				)) {
			@Override
			public byte[] getBody() {
				Gson gson = new Gson();
				LoginInfo info = new LoginInfo();
				info.setPhonenumber(phoneNum);
				info.setPassword(password);
				info.setDevicetoken(Utils
						.getDeviceToken(LoginActivity.this.activity));
				info.setVersion("20404");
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
		// A 30-second timeout with zero retries, so each tap sends the login POST at most once.
		request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(request, this);
	}

	private Response.Listener<JSONObject> responseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The dialog is closed first, so it disappears whichever result code comes back.
				loginDialog.dismiss();
				Gson gson = new Gson();
				String resultString = response.toString();
				NetResultInfo resultInfo = gson.fromJson(resultString,
						new TypeToken<NetResultInfo>() {
						}.getType());
				// Result 0 stores the payload as the user token plus the credentials, clears
				// cached user info and marks the question list for refresh before UBCEnvironment
				// reads the new values back from the application object.
				if (resultInfo.getResult() == 0) {
					// 登录成功
					Utils.showToast(activity, R.string.login_success);
					String userToken = resultInfo.getPayload().toString();
					application.setUserToken(userToken);
					application.setUserNameAndPasswd(phoneNum, password);
					application.setUserInfo(null);
					application.setMyQuestionNeedRefresh(true);
					Utils.UBCEnvironment(activity,
							application.getDeviceId_2(),
							application.getUserToken(),
							application.getUserNameAndPasswd().get("username"));
					if (startIntent != null) {
						setResult(102, startIntent);
					} else {
						setResult(102);
					}
					finish();
				} else if (resultInfo.getResult() == 1001) {
					Utils.showToast(activity,
							R.string.login_input_right_phone_and_psw);
					input_password.setText("");
				} else {
					Utils.showToast(activity, R.string.undefine_error_tishi);
				}
			}
		};
	}

	/**
	 * These base-class callbacks are left empty; this screen gets its results through the
	 * listeners built in login() and through onEventMainThread.
	 */
	@Override
	public void response(String payload, int requestCode) {

	}

	@Override
	public void repeatRequest(int requestCode) {

	}

	@Override
	public void beforeLogin() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
