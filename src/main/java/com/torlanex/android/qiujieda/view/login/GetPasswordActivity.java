/*
 * Password-recovery screen that can also serve as a change-password screen, chosen by the
 * "change_password" intent extra. The user enters a phone number, asks for a verification code,
 * then submits the code with a new password. Both requests go out as JSON POST bodies built in
 * getBody(). Their replies come back through response() keyed by request code: a code reply starts
 * the 60-second countdown, and a password reply stores the new token and credentials on the
 * application object before finishing. An EventBus subscription, registered in onCreate and
 * released in onDestroy, resets the code button when an event of type 8989 arrives.
 */
package com.torlanex.android.qiujieda.view.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.model.login.RegenerateTokenInfo;
import com.torlanex.android.qiujieda.model.login.UpdatePasswordInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码页面
 *
 */
@SuppressLint("NewApi")
public class GetPasswordActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {
	
	/**找回密码请求**/
	private final static int GET_PASSWORD = 7701;
	/**获取验证码请求**/
	private final static int GET_VERIFICATION_CODE = 7702;
	
	/**
	 * Root layout whose height is compared with the window's root view to detect the soft
	 * keyboard.
	 */
	private View rootView;
	private ImageView btn_back;					//返回按钮
	private ImageView logo;						//logo
	private Button btn_get_code;				//获取验证码按钮
	private Button btn_get_pwd_now;				//找回密码按钮
	private EditText edt_input_phonenum;		//手机号输入框
	private EditText edt_input_code;			//验证码输入框
	private EditText edt_input_password;		//密码输入框
	private ImageButton btn_show_password;		//显示密码按钮
	private TextView company_name;				//公司名
	private TextView input_password_title;		//新密码
	
	
	/**
	 * Copied from the inputs in getPassword() so that getBody() and response() read the values
	 * that were actually submitted.
	 */
	private String phoneNum;					//输入手机号
	private String code;						//输入验证码
	private String password;					//输入密码
	
	
	/**
	 * Counts down 60000 ms in 1000 ms ticks and only starts after a successful verification-code
	 * reply.
	 */
	private TimeCount timeCount;				//验证码倒计时器
	//输入密码是否显示
	private boolean showPassword = false;
	/**
	 * When true, initViews relabels the password title and submit button for the change-password
	 * use.
	 */
	private boolean change_password = false;
	private LoadingDialogFragment loadingdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must stay paired with the unregister in onDestroy, or events would keep reaching a
		// finished activity.
		EventBus.getDefault().register(this);
		change_password = getIntent().getBooleanExtra("change_password", false);
		loadingdialog = new LoadingDialogFragment();
		setContentView(R.layout.activity_get_password);
		// Created before initViews so the code-request path always has a timer to start.
		timeCount = new TimeCount(60000, 1000);
		initViews();
	}


	private void initViews() {
		
		rootView = findViewById(R.id.get_password_layout);
		btn_back = (ImageView) findViewById(R.id.get_password_btn_back);
		logo = (ImageView) findViewById(R.id.get_password_logo);
		btn_get_code = (Button) findViewById(R.id.get_password_get_verification_code);
		edt_input_phonenum = (EditText) findViewById(R.id.get_password_input_phonenum);
		edt_input_code = (EditText) findViewById(R.id.get_password_input_verification_code);
		edt_input_password = (EditText) findViewById(R.id.get_password_input_password);
		btn_show_password = (ImageButton) findViewById(R.id.get_password_show_password);
		btn_get_pwd_now = (Button) findViewById(R.id.get_password_get_password_now);
		company_name = (TextView) findViewById(R.id.get_password_company_name);
		input_password_title = (TextView) findViewById(R.id.input_password_title);
		edt_input_phonenum.setFocusable(true);
		edt_input_phonenum.requestFocus();
		
		// Only the labels change; the requests sent are the same in both modes.
		if (change_password) {
			
			input_password_title.setText(R.string.new_password);
			btn_get_pwd_now.setText(R.string.change_password);
		}
		
		
		
			
		btn_back.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		btn_show_password.setOnClickListener(this);
		btn_get_pwd_now.setOnClickListener(this);
		// 根据根布局高度差判断软键盘是否弹出
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

					// A height gap above 150 px is taken to mean the keyboard is open, so the logo
					// and company name are hidden to free space.
					if (rootView.getRootView().getHeight() - rootView.getHeight() > 150) {
						
						isInputting(true);
					} else {
						
						isInputting(false);
					}
				 
			}

		});
		
		edt_input_phonenum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// The get-code button is enabled only while the phone field is non-empty, so an
				// empty number never reaches the regex check in onClick.
				if (!StringUtils.isEmpty(s.toString())) {
					btn_get_code.setEnabled(true);
				}else {
					btn_get_code.setEnabled(false);
				}
				
			}
		});
		
		edt_input_phonenum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Validates on losing focus and clears any non-matching number, so the user must
				// retype it.
				if (!hasFocus) {
					
					String phone = edt_input_phonenum.getText().toString();
					if (!StringUtils.isEmpty(phone)) {
						// Accepts 11-character strings of a 1, one character from the class and
						// nine digits; for example 13812345678 passes and 12812345678 fails.
						Pattern p = Pattern.compile("^1[3|4|5|7|8]\\d{9}$");
						Matcher matcher = p.matcher(phone);
						if (!matcher.find()) {
							Utils.showToast(activity,
									R.string.toast_loginactivity_login);
							edt_input_phonenum.setText("");
						}
					}
				}
				
			}
		});
		
		
		// With onCreateActionMode returning false the text-selection action mode never starts, so
		// the copy/paste menu does not appear for the password field.
		edt_input_password.setCustomSelectionActionModeCallback(new ActionMode.Callback() {  
		       
		    @SuppressLint("NewApi") 
			@Override  
		    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		    	
		        return false;  
		    }  
		    @Override  
		    public void onDestroyActionMode(ActionMode mode) {
		    	
		    }  
		    @Override  
		    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	
		        return false;  
		    }  
		    @Override  
		    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		    	
		        return false;  
		    }   
		});
		edt_input_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// The keyboard's Done action follows the same validate-then-submit path as the
				// submit button.
				if (actionId == EditorInfo.IME_ACTION_DONE ) {
					
					if (canRegister()) {
						
						getPassword();
					}
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		edt_input_password.setLongClickable(false);
		edt_input_password.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		edt_input_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				btn_show_password.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				// 只允许输入字母和数字，删除最后输入的其他字符
				try {
					
					String getpassword = edt_input_password.getText().toString();
					if (getpassword.length() >= 1) {
						// Only the most recent character is checked: codes 48-57 are digits, 65-90
						// are A-Z and 97-122 are a-z. For example "abc#" is cut back to "abc".
						String lastword = getpassword.substring(getpassword.length() - 1, getpassword.length());
						int mid = lastword.toCharArray()[0];
						if ((mid < 48 || mid > 57) && (mid < 65 || mid > 90) && (mid < 97 || mid > 122)) {
							String realword = getpassword.substring(0, getpassword.length() - 1);
							// setText fires this watcher again, but the new last character is
							// already alphanumeric, so the re-entry stops there.
							edt_input_password.setText(realword);
							// Moves the cursor back to the end, because setText would otherwise
							// leave it at the start.
							edt_input_password.setSelection(realword.length());
							edt_input_password.setFocusable(true);
							edt_input_password.requestFocus();
						}
					}
				} catch (Exception e) {
					
				}
			
				
				// The visibility toggle is hidden again once the field is emptied; onTextChanged
				// showed it on every edit.
				if (edt_input_password.getText().toString().equalsIgnoreCase("")) {
					btn_show_password.setVisibility(View.GONE);
				}
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		
			case R.id.get_password_btn_back:		//返回
				finish();
				break;
			case R.id.get_password_get_verification_code:		//获取验证码
				
				// Repeats the focus-loss check because the button can be tapped while the phone
				// field still has focus.
				Pattern p = Pattern.compile("^1[3|4|5|7|8]\\d{9}$");
				Matcher matcher = p.matcher(edt_input_phonenum.getText().toString());
				if (!matcher.find()) {
					Utils.showToast(activity, R.string.toast_loginactivity_login);
					edt_input_phonenum.setText("");
				}else {
					getVerificationCode();
				}
				break;
			case R.id.get_password_show_password:		//显示密码
				
				if (showPassword) {
					
					showPassword = false;
					// Changing the input type resets the cursor, so the selection is moved back to
					// the end of the text.
					edt_input_password.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					edt_input_password.setSelection(edt_input_password.getText().toString().length());
					btn_show_password.setImageResource(R.drawable.btn_eyeclose_24x24);
				}else {
					
					showPassword = true;
					// Sets only the variation flag, without TYPE_CLASS_TEXT, to switch the field
					// to plain visible characters.
					edt_input_password.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					edt_input_password.setSelection(edt_input_password.getText().toString().length());
					btn_show_password.setImageResource(R.drawable.btn_eyeopen_24x24);
				}
				break;
			case R.id.get_password_get_password_now:
				
				if (canRegister()) {
					
					getPassword();
				}
				
				break;
		
		}
	}
	
	/**
	 * 是否输入
	 * */
	private void isInputting(boolean input) {
		if (input) {
			logo.setVisibility(View.GONE);
			company_name.setVisibility(View.GONE);
		} else {
			logo.setVisibility(View.VISIBLE);
			company_name.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Checks run in order and only the first failure is reported: phone, code, password, then
	 * length. The password must be 6 to 14 characters inclusive, so "abc12" is rejected and a
	 * 14-character password passes.
	 */
	private boolean canRegister() {
		boolean z = false;
		String phoneNum = edt_input_phonenum.getText().toString();
		String code = edt_input_code.getText().toString();
		String password = edt_input_password.getText().toString();

		if (phoneNum.equals("")) {
			Utils.showToast(activity, R.string.getpassword_input_num);
		} else if (code.equals("")) {
			Utils.showToast(activity, R.string.getpassword_input_yzm);
		} else if (password.equals("")) {
			Utils.showToast(activity, R.string.getpassword_input_psw);
		} else if (password.length() < 6 || password.length() > 14) {
			Utils.showToast(
					activity,
					getString(R.string.change_please_input)
							+ getString(R.string.register_input_password_tishi));
		} else {
			z = true;
		}

		return z;
	}
	
	/**
	 * ------------------------------getVerificationCode--------------------------------
	 * <p>Description:获取验证码</p>
	 */
	private void getVerificationCode() {
		
		// Captured as final at tap time so that getBody(), which runs later on the request path,
		// sends this exact number.
		final String phoneNum = edt_input_phonenum.getText().toString();
		
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, "http://api.app.example:8080/userservice/api/customer/regeneratetoken.json", null, 
				responseListener(GET_VERIFICATION_CODE), errorListener()) {
			
			@Override
			public byte[] getBody() {
				
				Gson gson = new Gson();
				RegenerateTokenInfo info = new RegenerateTokenInfo();
				info.setPhoneNumber(phoneNum);
				info.setType("forgetpassword");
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
		// The button is disabled and shows a waiting label before sending; it comes back through
		// the countdown on success or through the 8989 event.
		btn_get_code.setEnabled(false);
		btn_get_code.setText(R.string.register_yzm_wait);
		executeRequest(request);
		
	}
	
	/**
	 * -----------------------------getPassword------------------------
	 * <p>Description: </p>找回密码
	 */
	private void getPassword() {
		
		// Stored in fields instead of locals, since the success handler later saves phoneNum and
		// password as the user's credentials.
		phoneNum = edt_input_phonenum.getText().toString();
		code = edt_input_code.getText().toString();
		password = edt_input_password.getText().toString();
		
		// Dismissed in response() on success, or by beforeLogin or the 8989 event otherwise.
		loadingdialog.show(getSupportFragmentManager(), "get password");
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, "http://api.app.example:8080/userservice/api/customer/updatepassword.json", null, responseListener(GET_PASSWORD), errorListener()) {
			
			@Override
			public byte[] getBody() {
				
				Gson gson = new Gson();
				UpdatePasswordInfo info = new UpdatePasswordInfo();
				info.setPhonenumber(phoneNum);
				info.setToken(code);
				info.setPassword(password);
				info.setDevicetoken(Utils.getDeviceToken(activity));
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
		
		// A 30000 ms timeout with 0 retries and a backoff multiplier of 1.0, so a password update
		// is sent at most once.
		request.setRetryPolicy(new DefaultRetryPolicy(
	            30000,
	            0,
	            1.0f));
		// Queued through RequestManager directly rather than executeRequest, tagged with this
		// activity.
		RequestManager.addToRequestQueue(request, this);
	}
	
	
	@Override
	public void response(String payload, int requestCode) {
		
		Gson gson = new Gson();
		switch(requestCode) {
			case GET_PASSWORD:
				loadingdialog.dismiss();
				NetResultInfo resultInfo = gson.fromJson(payload, new TypeToken<NetResultInfo>() {}.getType());
				Utils.showToast(activity, R.string.getpassword_change_success);
				// The reply's payload becomes the new user token, and the credentials saved next
				// come from the fields filled in getPassword().
				String userToken = resultInfo.getPayload().toString();
				application.setUserToken(userToken);
				application.setUserNameAndPasswd(phoneNum, password);
				application.setUserInfo(null);
				application.setMyQuestionNeedRefresh(true);
				Utils.UBCEnvironment(activity, application.getDeviceId_2(), application.getUserToken(),
						application.getUserNameAndPasswd().get("username"));
				// Result code 102 is returned to the calling activity before finishing.
				GetPasswordActivity.this.setResult(102);
				finish();
				break;
			case GET_VERIFICATION_CODE:
				// The countdown starts only once the server has replied to the code request.
				timeCount.start();
				break;
		}
	
		
	}

	@Override
	public void repeatRequest(int requestCode) {

	}
	
	
	/**
	 * Drives the code button's label and enabled state during the 60-second wait before another
	 * code can be requested.
	 */
	class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程
        	// Whole seconds come from integer division, so 59999 ms shows as 59.
        	btn_get_code.setText(String.format(getString(R.string.after_seconds_try_again), String.valueOf(millisUntilFinished / 1000)));//参数是毫秒，转化为秒
        	btn_get_code.setEnabled(false);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
        	btn_get_code.setText(R.string.get_verification_code);
        	btn_get_code.setEnabled(true);
        }
    }

	@Override
	public void beforeLogin() {
		// Closes the loading dialog only if it is visible, so calling this with nothing shown does
		// no harm.
		if (loadingdialog.isVisible()) {
			loadingdialog.dismiss();
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(EventVolleyResponse event) {
		switch (event.getResponseType()) {
			// Besides dismissing the dialog if it is attached, this event restores the code button
			// to its initial label and enabled state.
			case 8989:
				if (loadingdialog != null && loadingdialog.isAdded())
					loadingdialog.dismiss();
				btn_get_code.setText(R.string.get_verification_code);
				btn_get_code.setEnabled(true);
				break;
			default:
				break;
		}
	}
}
