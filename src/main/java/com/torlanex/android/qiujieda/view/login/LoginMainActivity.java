/*
 * Entry screen that lets the user choose between logging in and registering. onCreate inflates the
 * layout, finds the back image and the two buttons, and sends all three clicks to this activity's
 * onClick. onClick then either closes this screen or opens the login or register activity.
 */
package com.torlanex.android.qiujieda.view.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;

/**
 * 登录注册选择界面，选择登录或注册进入下一步
 */
public class LoginMainActivity extends VolleyBaseActivity implements View.OnClickListener{

	private ImageView btn_back;
	private Button btn_login;
	private Button btn_register;
	
	/**
	 * Set to this activity in onCreate and used as the source context for both Intents.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_main_login);

		btn_back = (ImageView) findViewById(R.id.main_login_btn_back);
		btn_login = (Button) findViewById(R.id.main_login_btn_login);
		btn_register = (Button) findViewById(R.id.main_login_btn_register);
		
		btn_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}
	
	/**
	 * Empty, like the two overrides below: nothing in this activity sends a request, so there is
	 * nothing to handle.
	 */
	@Override
	public void response(String payload,int requestCode) {
		
	}

	@Override
	public void repeatRequest(int requestCode) {
		
	}

	@Override
	public void beforeLogin() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.main_login_btn_back:
			//返回，及上一界面
			finish();
			break;
		case R.id.main_login_btn_login:
			//登录
			Intent toLogin = new Intent(context,LoginActivity.class);
			// This screen is not finished here, so pressing back in the next screen returns to it.
			startActivity(toLogin);
			break;
		case R.id.main_login_btn_register:
			//注册
			Intent toRegister = new Intent(context,RegisterActivity.class);
			startActivity(toRegister);
			break;
		}
	}
}
