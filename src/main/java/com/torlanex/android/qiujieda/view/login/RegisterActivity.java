/*
 * Drives the phone-number sign-up screen: the user enters a mobile number, asks for an SMS code,
 * then submits the code and a password. The code request is sent through executeRequest with
 * GET_VERIFICATION_CODE, and its reply comes back in response(), which starts the 60-second
 * TimeCount on result 0. The register request uses its own registerListener(). On success that
 * listener stores the token and credentials on application and opens InputInviteCodeActivity for
 * result 106, and onActivityResult then closes this screen with result 102. A failed registration
 * posts EventVolleyResponse(8989), which this same activity receives in onEventMainThread, so
 * onCreate registers on EventBus before any request and onDestroy unregisters.
 */
package com.torlanex.android.qiujieda.view.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.model.login.RegenerateTokenInfo;
import com.torlanex.android.qiujieda.model.login.UpdatePasswordInfo;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 进入注册界面
 */
@SuppressLint("NewApi")
public class RegisterActivity extends VolleyBaseFragmentActivity implements View.OnClickListener{

	private ImageView btn_back,logo;
	private Button btn_get_verify_code,btn_register,btn_login;
	private EditText edt_phonenum,edt_verify_code,edt_password;
	private ImageButton btn_show_password;
	private TextView tv_terms,company_name;
	
	/**
	 * 密码显示开关
	 */
	private boolean showPassword = false;
	
	
	
	/**
	 * One instance is created in onCreate and started again each time the server accepts a code
	 * request; while it runs, onTick keeps the code button disabled.
	 */
	private TimeCount timeCount;
	private LoadingDialogFragment loadingdialog;
	/**
	 * Copied from the input fields just before each request, because Volley calls getBody() later
	 * and getBody() reads these fields rather than the EditTexts; registerListener also reads
	 * phoneNum and password to save the credentials.
	 */
	private String phoneNum,code,password;
	/**
	 * Passed to responseListener so that response() can recognise the reply to the code request.
	 */
	private static final int GET_VERIFICATION_CODE = 7705;

	
	private View rootView;
	
	/**
	 * EventBus calls this on the main thread for every posted EventVolleyResponse; only type 8989,
	 * which registerListener posts after a failed registration, is handled.
	 */
	public void onEventMainThread(EventVolleyResponse event){
		switch(event.getResponseType()){
		case 8989:
			// The isAdded check keeps dismiss from running on a dialog that is not attached;
			// registerListener has already dismissed it before it posts the event.
			if(loadingdialog!=null&&loadingdialog.isAdded())
				loadingdialog.dismiss();
			btn_get_verify_code.setText(R.string.get_verification_code);
			btn_get_verify_code.setEnabled(true);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_register);
		
		loadingdialog = new LoadingDialogFragment();
		//倒计时60秒，每次间隔为1秒
		timeCount = new TimeCount(60000, 1000);
		
		rootView = findViewById(R.id.register_layout);
		
		
		btn_back = (ImageView)findViewById(R.id.register_btn_back);
		logo = (ImageView)findViewById(R.id.register_logo);
		btn_get_verify_code = (Button)findViewById(R.id.register_get_verification_code);
		edt_phonenum = (EditText)findViewById(R.id.register_input_phonenum);
		edt_verify_code = (EditText)findViewById(R.id.register_input_verification_code);
		edt_password = (EditText)findViewById(R.id.register_input_password);
		btn_show_password = (ImageButton)findViewById(R.id.register_show_password);
		tv_terms = (TextView)findViewById(R.id.register_terms);
		tv_terms.setText(Html.fromHtml(getString(R.string.register_user_ystk)));
		btn_register = (Button)findViewById(R.id.register_register_now);
		btn_login = (Button)findViewById(R.id.register_login);
		company_name=(TextView)findViewById(R.id.register_company_name);
		btn_back.setOnClickListener(this);
		btn_get_verify_code.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_show_password.setOnClickListener(this);
		tv_terms.setOnClickListener(this);
		
		
		// Soft-keyboard detection: when the window root is more than 150 px taller than this
		// layout, the keyboard is assumed to be open and the logo and company name are hidden. For
		// example, 1920 − 1100 = 820 > 150 hides them, and 1920 − 1850 = 70 shows them again.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
		         if (heightDiff > 150) {
		        	 isInputting(true);
		         }else
		        	 isInputting(false);
			}
		});
		
		edt_phonenum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The code button is enabled only while the number field has text; the number's
				// format is checked later, on focus loss and on click.
				if(StringUtils.isEmpty(s.toString()))
					btn_get_verify_code.setEnabled(false);
				else
					btn_get_verify_code.setEnabled(true);
			}
		});
		edt_phonenum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On leaving the field, a non-empty number must be 11 characters: a 1, one
				// character from the bracket class, then nine digits. A mismatch shows a toast and
				// clears the field, and clearing it also disables the code button through the
				// watcher above.
				if (!hasFocus) {
					String phone = edt_phonenum.getText().toString();
					if(!StringUtils.isEmpty(phone)){
						Pattern p = Pattern.compile("^1[3|4|5|7|8]\\d{9}$");
						Matcher matcher = p.matcher(phone);
						if (!matcher.find()) {
							Utils.showToast(activity,
									R.string.toast_loginactivity_login);
							edt_phonenum.setText("");
						}
					}
				}
				
			}
		});
		// Disabling long-press removes the text menu for this field, and the IME flag stops the
		// keyboard from opening its full-screen editor.
		edt_password.setLongClickable(false);
		edt_password.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done key runs the same checks and submit as the register button;
				// returning false leaves the default editor-action handling in place.
				if(actionId==EditorInfo.IME_ACTION_DONE){
					if(canRegister())
						register();
				}
				return false;
			}
		});
		edt_password.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The eye button appears on any change; afterTextChanged hides it again when the
				// field ends up empty.
				btn_show_password.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					String getpassword = edt_password.getText().toString();
					// Only the last character is checked. If it is not allowed, it is cut off. For
					// example, "abc#" has a last code of 35, which is below 48, so the field
					// becomes "abc" with the cursor at 3. setText calls this watcher again, and
					// that pass finds an allowed last character.
					if (getpassword.length() >= 1) {
						String lastword = getpassword.substring(
								getpassword.length() - 1, getpassword.length());
						int mid = lastword.toCharArray()[0];

						// 只允许输入数字和英文字母，删掉其他刚输入的字符
						if (mid < 48 || (mid > 57 && mid < 65)
								|| (mid > 90 && mid < 97) || mid > 122) {
							String realword = getpassword.substring(0,
									getpassword.length() - 1);
							edt_password.setText(realword);
							edt_password.setSelection(realword.length());
							edt_password.setFocusable(true);
							edt_password.requestFocus();

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (edt_password.getText().toString().equalsIgnoreCase("")) {
					btn_show_password.setVisibility(View.GONE);
				}
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_btn_back:
			finish();
			break;
		case R.id.register_get_verification_code:
			// The click repeats the focus-loss format check, because the click can come before the
			// field loses focus; a mismatch clears the field and sends no request.
			Pattern p = Pattern.compile("^1[3|4|5|7|8]\\d{9}$");
			Matcher matcher = p.matcher(edt_phonenum.getText().toString());
			if (!matcher.find()) {
				Utils.showToast(activity,
						R.string.toast_loginactivity_login);
				edt_phonenum.setText("");
				break;
			}
			getVerificationCode();
			break;
		case R.id.register_show_password:
			// Toggles between hidden and visible password input, switches the eye icon to match,
			// then places the selection at the end of the text so typing continues after the last
			// character.
			if (showPassword) {

				showPassword = false;
				edt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				btn_show_password
						.setImageResource(R.drawable.btn_eyeclose_24x24);

			} else {
				showPassword = true;
				edt_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				btn_show_password.setImageResource(R.drawable.btn_eyeopen_24x24);
			}
			Editable etext = edt_password.getText();
			if (etext instanceof Spannable) {
				Spannable spanText = (Spannable) etext;
				Selection.setSelection(spanText, etext.length());
			}
			break;
		case R.id.register_terms:
			Intent intent = new Intent();
			intent.setClass(this, UserStipulationActivity.class);
			startActivity(intent);
			break;
		case R.id.register_register_now:
			if(canRegister())
				register();
			break;
		case R.id.register_login:
			// Hides the soft keyboard, using rootView's window token, before the screen closes.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
			finish();
			break;
		}
		
	}
	
	/**
	 * Checks in order: the phone number, code and password must be non-empty, and the password
	 * must be 6 to 14 characters long. The first failure shows a toast and returns false. For
	 * example, a 5-character password fails, 14 characters pass and 15 fail. The locals shadow the
	 * fields, so the fields are not changed.
	 */
	private boolean canRegister() {
		String phoneNum = edt_phonenum.getText().toString();
		String code = edt_verify_code.getText().toString();
		String password = edt_password.getText().toString();
		if (phoneNum.equals("")) {
			Utils.showToast(activity, R.string.getpassword_input_num);
			return false;
		}
		if (code.equals("")) {
			Utils.showToast(activity, R.string.getpassword_input_yzm);
			return false;
		}
		if (password.equals("")) {
			Utils.showToast(activity, R.string.getpassword_input_psw);
			return false;
		} else if (password.length() < 6 || password.length() > 14) {
			Utils.showToast(
					activity,
					getString(R.string.change_please_input)
							+ getString(R.string.register_input_password_tishi));
			return false;
		}
		return true;
	}
	
	/**
	 * Called from the layout listener on every global layout pass, so it only sets visibility and
	 * holds no state.
	 */
	private void isInputting(boolean input){
		if(input){
			logo.setVisibility(View.GONE);
			company_name.setVisibility(View.GONE);
		}else{
			logo.setVisibility(View.VISIBLE);
			company_name.setVisibility(View.VISIBLE);
		}
	}
	
	/** 获取验证码的请求 **/
	private void getVerificationCode() {
		phoneNum = edt_phonenum.getText().toString();
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST,
				"http://appapi.api.example:8080/qjduserservicev1/api/customer/regeneratetoken.json", null,
				responseListener(GET_VERIFICATION_CODE), errorListener()) {
			@Override
			public byte[] getBody() {
				Gson gson = new Gson();
				RegenerateTokenInfo info = new RegenerateTokenInfo();
				info.setPhoneNumber(phoneNum);
				info.setType("register");
				info.setRegistersource(Utils.getChannelName(activity,
						"UMENG_CHANNEL"));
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
		// A 15 s timeout with 0 retries means a single attempt. The button stays disabled with the
		// waiting text until response() either starts the countdown or restores the button.
		request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1f));
		btn_get_verify_code.setEnabled(false);
		btn_get_verify_code.setText(R.string.register_yzm_wait);
		executeRequest(request);
	}
	
	/** 注册 **/
	private void register() {
		phoneNum = edt_phonenum.getText().toString();
		code = edt_verify_code.getText().toString();
		password = edt_password.getText().toString();
		// The dialog is shown under the tag "register", and registerListener dismisses it as its
		// first step.
		loadingdialog.show(getSupportFragmentManager(), "register");
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				"http://appapi.api.example:8080/qjduserservicev1/api/customer/updatepassword.json", null,
				registerListener(), errorListener()) {
			@Override
			public byte[] getBody() {
				Gson gson = new Gson();
				UpdatePasswordInfo info = new UpdatePasswordInfo();
				info.setPhonenumber(phoneNum);
				info.setToken(code);
				info.setPassword(password);
				info.setDevicetoken(Utils.getDeviceToken(activity));
				info.setRegistersource(Utils.getChannelName(activity,
						"UMENG_CHANNEL"));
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
		executeRequest(request);
	}
	@Override
	public void response(String payload, int requestCode) {
		Gson gson = new Gson();
		switch (requestCode) {

		case GET_VERIFICATION_CODE:
			NetResultInfo resultInfo = gson.fromJson(payload,
					new TypeToken<NetResultInfo>() {
					}.getType());
			if(resultInfo.getResult()==2003){
				Utils.showToast(activity,R.string.register_num_register);
				btn_get_verify_code.setText(R.string.get_verification_code);
				btn_get_verify_code.setEnabled(true);
				return;
			}
			if (resultInfo.getResult() == 0)
				timeCount.start();
			break;
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 106 is the request code used to open InputInviteCodeActivity. An OK or cancelled result
		// sets 102 for the caller, and any 106 result closes this screen.
		if(requestCode == 106){
			if(resultCode == Activity.RESULT_OK){
				setResult(102);
			}else if(resultCode == Activity.RESULT_CANCELED){
				setResult(102);
			}
			finish();
		}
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
		// Pairs with the registration in onCreate so that EventBus stops delivering events to this
		// finished activity.
		EventBus.getDefault().unregister(this);
	}

	private Response.Listener<JSONObject> registerListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				loadingdialog.dismiss();
				String payload = response.toString();
				Gson gson = new Gson();
				NetResultInfo resultInfo = gson.fromJson(payload,
						new TypeToken<NetResultInfo>() {
						}.getType());
				int resultCode = resultInfo.getResult();
				if (resultCode == 0) {

					// The same JSON is parsed a second time, and the token is read from this
					// object's payload.
					NetResultInfo registerResultInfo = gson.fromJson(payload,
							new TypeToken<NetResultInfo>() {
							}.getType());
					Utils.showToast(activity,
							R.string.register_register_success);
					String userToken = registerResultInfo.getPayload()
							.toString();
					application.setUserToken(userToken);
					// phoneNum and password are the fields that register() filled in just before
					// sending.
					application.setUserNameAndPasswd(phoneNum, password);
					Utils.UBCEnvironment(activity,
							application.getDeviceId_2(),
							application.getUserToken(),
							application.getUserNameAndPasswd()
									.get("username"));
					Intent intent = new Intent(activity,InputInviteCodeActivity.class);
					startActivityForResult(intent, 106);
				} else if (resultCode == 2003) {
					EventBus.getDefault().post(new EventVolleyResponse(8989));
					Utils.showToast(activity,
							R.string.volleybase_has_register);
				} else {
					EventBus.getDefault().post(new EventVolleyResponse(8989));
					Utils.showToast(activity,"请输入正确的验证码，或重新发送验证短信");
				}
			}
		};
	}
	
	
	/** 自定义CountDownTimer，重写onTick和onFinish函数 **/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds, so 59400 ms shows 59 followed by the suffix
			// text.
			btn_get_verify_code.setText(millisUntilFinished / 1000 + getString(R.string.register_yzm_time));
			btn_get_verify_code.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button label is restored and the button is enabled so a
			// new code can be requested.
			btn_get_verify_code.setText(R.string.get_verification_code);
			btn_get_verify_code.setEnabled(true);
		}
	}
}
