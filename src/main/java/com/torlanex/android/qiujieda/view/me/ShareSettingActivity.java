/*
 * Lets the user link or unlink four sharing platforms with toggle switches, using ShareSDK.
 * onCreate maps each non-custom SDK platform by lowercase name and sets every switch from whether
 * that platform currently holds a valid authorization. Turning a switch on starts authorization
 * through authPage, and turning it off removes the account through deleteAuth. The SDK reports
 * back through onComplete, onError and onCancel, which repost to the main thread through UIHandler
 * so that authCallback can show a toast and set the switch with setSlideSwitchStatus.
 */
package com.torlanex.android.qiujieda.view.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;
import com.mob.tools.utils.UIHandler;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ShareSettingActivity extends VolleyBaseActivity implements View.OnClickListener, PlatformActionListener {
	private ImageButton btn_back;
    private ToggleButton share_sinaweibo,share_qzone,share_tecentweibo,share_renren;
    /**
     * Keyed by platform name lowercased with Locale.CHINA and filled at the end of onCreate;
     * lookups use entries of supportPlatforms, which are already lowercase.
     */
    private Map<String, Platform> platforms;
    /**
     * The order fixes which switch each index drives: 0 share_sinaweibo, 1 share_qzone, 2
     * share_tecentweibo, 3 share_renren, both in the toggle listeners and in setSlideSwitchStatus.
     */
    private String[] supportPlatforms = {"sinaweibo", "qzone", "tencentweibo", "renren"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_setting);
		btn_back = (ImageButton)findViewById(R.id.share_setting_btn_back);
		btn_back.setOnClickListener(this);
		share_sinaweibo = (ToggleButton)findViewById(R.id.share_setting_sinaweibo);
		share_qzone = (ToggleButton)findViewById(R.id.share_setting_qzone);
		share_tecentweibo = (ToggleButton)findViewById(R.id.share_setting_tecentweibo);
		share_renren = (ToggleButton)findViewById(R.id.share_setting_renren);
		// Each listener reads platforms when it is toggled, so a platform missing from the SDK
		// list yields null here, and authPage answers null by switching back off.
		share_sinaweibo.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				Platform plat = platforms.get(supportPlatforms[0]);
				if(on){
					authPage(share_sinaweibo, plat);
				}else{
					deleteAuth(share_sinaweibo, plat);
				}
			}
		});
		share_qzone.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				Platform plat = platforms.get(supportPlatforms[1]);
				if(on){
					authPage(share_qzone, plat);
				}else{
					deleteAuth(share_qzone, plat);
				}
			}
		});
		share_tecentweibo.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				Platform plat = platforms.get(supportPlatforms[2]);
				if(on){
					authPage(share_tecentweibo, plat);
				}else{
					deleteAuth(share_tecentweibo, plat);
				}
			}
		});
		share_renren.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				Platform plat = platforms.get(supportPlatforms[3]);
				if(on){
					authPage(share_renren, plat);
				}else{
					deleteAuth(share_renren, plat);
				}
			}
		});
		// Custom platforms are skipped and never enter the map; names not found in
		// supportPlatforms are stored but drive no switch.
		Platform[] tmp = ShareSDK.getPlatformList();
		platforms = new HashMap<String, Platform>();
		if(tmp != null)
			for(Platform p:tmp){
				String name = p.getName();
				if(!(p instanceof CustomPlatform)){
					platforms.put(name.toLowerCase(Locale.CHINA), p);
					if(p.isValid()){
						setSlideSwitchStatus(name,true);
					}else{
						setSlideSwitchStatus(name,false);
					}
				}
			}
	}
	/**
	 * Any existing authorization is removed first, so the user always authorizes again. SSOSetting
	 * gets false before showUser(null) begins authorization, and the outcome arrives later on the
	 * listener methods below, not from this call.
	 */
	private void authPage(ToggleButton switchView, Platform plat) {
		if(plat==null){
			switchView.setToggleOff();
		}else{
			if(plat.isValid()){
				plat.removeAccount();
				switchView.setToggleOff();
			}
			plat.SSOSetting(false);
			plat.setPlatformActionListener(this);
			plat.showUser(null);
		}
	}
	/**
	 * Only a valid authorization is removed and its switch turned off; otherwise nothing changes.
	 */
	private void deleteAuth(ToggleButton switchView, Platform plat) {
		if(plat.isValid()){
			plat.removeAccount();
			switchView.setToggleOff();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_setting_btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// arg1 carries the outcome read by authCallback (1 success, 2 error, 3 cancel), arg2 the
		// SDK action code and obj the platform. UIHandler moves the handling to the main thread,
		// where the views are changed.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, authCallback);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, authCallback);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, authCallback);
	}
	/**
	 * 状态码转化为文本
	 * @param action
	 * @return 状态文本信息
	 */
	private String actionToString(int action) {
		// Codes not listed, such as 3 or 4, return UNKNOWN.
		switch (action) {
			case 1: return "ACTION_AUTHORIZING";
			case 2: return "ACTION_GETTING_FRIEND_LIST";
			case 6: return "ACTION_FOLLOWING_USER";
			case 5: return "ACTION_SENDING_DIRECT_MESSAGE";
			case 7: return "ACTION_TIMELINE";
			case 8: return "ACTION_USER_INFOR";
			case 9: return "ACTION_SHARE";
			default: {
				return "UNKNOWN";
			}
		}
	}
	/**
	 * Returns true only on success. The outcome chooses the toast and the switch state, so an
	 * error or a cancel turns the switch back off.
	 */
	Handler.Callback authCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean ret = false;
			Platform plat = (Platform) msg.obj;
			String platName = plat.getName();
			String temp = null;
			String text = ShareSettingActivity.this.actionToString(msg.arg2);
			switch (msg.arg1) {
			case 1: { // 成功
				temp = platName;
				temp += " completed at " + text;
				Utils.showToast(activity, R.string.share_sdk_authorization_success);
				setSlideSwitchStatus(platName,true);
				ret = true;
			}
				break;
			case 2: { // 失败
				temp = platName;
				temp += " caught error at " + text;
				Utils.showToast(activity, R.string.share_sdk_authorization_failed);
				setSlideSwitchStatus(platName,false);
			}
				break;
			case 3: { // 取消
				temp = platName;
				temp += " canceled at " + text;
				Utils.showToast(activity, R.string.share_sdk_authorization_cancle);
				setSlideSwitchStatus(platName,false);

			}
				break;
			}

			return ret;
		}
	};
	/**
	 * Compares the name case-insensitively with supportPlatforms, so a mixed-case SDK name still
	 * reaches its switch; a name with no match changes nothing.
	 */
	private void setSlideSwitchStatus(String platName,boolean status){
		for(int i=0;i<supportPlatforms.length;i++){
			if(platName.equalsIgnoreCase(supportPlatforms[i])){
				switch (i) {
				case 0:
					if(status){
						share_sinaweibo.setToggleOn();
					}else{
						share_sinaweibo.setToggleOff();
					}
					break;
				case 1:
					if(status){
						share_qzone.setToggleOn();
					}else{
						share_qzone.setToggleOff();
					}
					break;
				case 2:
					if(status){
						share_tecentweibo.setToggleOn();
					}else{
						share_tecentweibo.setToggleOff();
					}
					break;
				case 3:
					if(status){
						share_renren.setToggleOn();
					}else{
						share_renren.setToggleOff();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * Base-class hooks that this screen does not use, left empty.
	 */
	@Override
	public void beforeLogin() {

	}
	@Override
	public void response(String payload, int requestCode) {

	}
	@Override
	public void repeatRequest(int requestCode) {

	}
}
