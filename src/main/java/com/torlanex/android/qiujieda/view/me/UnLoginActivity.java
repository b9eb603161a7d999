/*
 * Shows the profile screen for a user with no session. It offers about, store rating, login and an
 * update check, and returns to MainTabActivity on back, on resuming with a stored token, or on a
 * matching login result. The version label compares the literal current version with any newer
 * version the application object has recorded. The update check shows checkupdateDialog and runs
 * getLatestAppVersionInfo on a new thread. That method fetches JSON, compares version codes, and
 * posts either a download dialog fragment or a toast back to the UI thread.
 */
package com.torlanex.android.qiujieda.view.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.DownloadAppDialogFragment;
import com.torlanex.android.qiujieda.model.AppUpdateInfo;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseSingle;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.login.LoginActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UnLoginActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {

	private TextView setting_btn_checkupdate_version;
	private TextView btn_checkupdate;
	/**
	 * Created anew on each update-check click and dismissed by the worker, so it refers to the
	 * most recent check only.
	 */
	private ProgressDialog checkupdateDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_un_login);
		ImageButton btn_back = (ImageButton)findViewById(R.id.unlogin_btn_back);
		Button about_us = (Button)findViewById(R.id.unlogin_btn_about_us);
		Button evalute_us = (Button)findViewById(R.id.unlogin_btn_evalute_us);
		Button btn_login = (Button)findViewById(R.id.unlogin_btn_login);
		btn_checkupdate = (TextView)findViewById(R.id.setting_btn_checkupdate);
		setting_btn_checkupdate_version = (TextView)findViewById(R.id.setting_btn_checkupdate_version);
		// The current version shown here is the literal 2.4.4, not read from the package; the
		// comparison below uses the same literal.
		setting_btn_checkupdate_version.setText(getString(R.string.current_version_info) + "2.4.4");
		
		// Set through setUpdateVersionInfo, which getLatestAppVersionInfo calls when the server
		// has a newer build; for example, a stored 2.5.0 relabels the button and shows 2.5.0,
		// while a stored 2.4.4 changes nothing.
		String new_version = application.getUpdateVersionInfo();
		if (new_version != null) {
			if (!new_version.equalsIgnoreCase("2.4.4")) {
				btn_checkupdate.setText(R.string.update_app);
				setting_btn_checkupdate_version.setText(getString(R.string.new_version_info) + new_version);
			}
		}
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTargetActivity();
			}
		});
		about_us.setOnClickListener(this);
		evalute_us.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_checkupdate.setOnClickListener(this);
	}
	
    /**
     * CLEAR_TOP removes any activities above an existing MainTabActivity, the from_unlogin extra
     * tells it where the user came from, and finish drops this screen; both back paths use this
     * method.
     */
    private void gotoTargetActivity(){
		Intent intent = new Intent(activity, MainTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("from_unlogin", true);
		startActivity(intent);
		finish();
	}
    
    /**
     * Also runs on return from LoginActivity, so any non-empty token redirects to the main tabs
     * with a different extra than the back path.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	if (!StringUtils.isEmpty(application.getUserToken())) {
    		Intent intent = new Intent(activity, MainTabActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent.putExtra("from_unlogin_alreadylogin", true);
    		startActivity(intent);
    		finish();
    	}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the default finish does not run alongside the
		// redirect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoTargetActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent =  new Intent();
		switch(v.getId()){
		case R.id.unlogin_btn_about_us:
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.unlogin_btn_evalute_us:
			// If no app handles the market URI, startActivity throws; the catch turns that into a
			// toast.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
		    intent.setAction(Intent.ACTION_VIEW);
		    intent.setData(uri);
		    try {
		        startActivity(intent);
		    } catch (Exception e) {
		    	Utils.showToast(activity, R.string.no_app_market);
		    }
			break;
		case R.id.setting_btn_checkupdate:
			// The network call cannot run on the main thread, so it goes to a new thread while
			// this dialog shows.
			checkupdateDialog = new ProgressDialog(activity);
			checkupdateDialog.setMessage(getString(R.string.checking_update));
			checkupdateDialog.show();
			new Thread(){
				public void run() {
					super.run();
					getLatestAppVersionInfo();
				};
			}.start();
			break;
		
		case R.id.unlogin_btn_login:
			intent.setClass(this, LoginActivity.class);
			// Request code 101 is the one onActivityResult checks.
			startActivityForResult(intent,101);
			break;
		}
		
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 102 for request 101 moves on; any other result leaves this screen open,
		// though onResume still redirects if a token was stored.
		if (requestCode == 101 && resultCode == 102) {
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("login", 102);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * These empty overrides handle the base activity's request callbacks; the update check goes
	 * through HttpURLConnection instead.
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
	
	private void getLatestAppVersionInfo(){
		try {
			// Connect waits up to 5000 ms and read up to 10000 ms; a timeout or any other failure
			// ends in the outer catch.
			URL url = new URL("https://updates.app.example/android_update/update.json");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream input = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuffer sb = new StringBuffer();
			String line;
			// readLine strips line breaks, so the lines are joined with no separator, which leaves
			// the JSON parseable.
			while( (line = in.readLine()) != null){
				sb.append(line);
			}
			String payload = sb.toString();
			checkupdateDialog.dismiss();
			// An empty body dismisses the dialog and shows nothing else.
			if(!StringUtils.isEmpty(payload)){
				Gson gson = new Gson();
				NewNetResponseSingle<AppUpdateInfo> appInfo =  gson.fromJson(payload, new TypeToken<NewNetResponseSingle<AppUpdateInfo>>(){}.getType());
				PackageInfo pinfo;
				try {
					pinfo = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS);
					int versionCode = pinfo.versionCode;
					// Integer build codes decide: installed 44 against server 45 opens the
					// download dialog, while 45 against 45 shows the latest-version toast.
					if (versionCode < appInfo.getPayload().versionCode) {
						// Recorded so that onCreate shows the update label the next time this
						// screen opens.
						application.setUpdateVersionInfo(appInfo.getPayload().versionName);
						final DownloadAppDialogFragment update = new DownloadAppDialogFragment();
						Bundle args = new Bundle();
						args.putString("url", appInfo.getPayload().downloadUrl);
						args.putString("md5", appInfo.getPayload().md5);
						args.putString("current", pinfo.versionName);
						args.putString("new", appInfo.getPayload().versionName);
						args.putString("date", appInfo.getPayload().releaseDate);
						// Each note gets a trailing newline, so ["a","b"] becomes "a\nb\n".
						String notes = "";
						for( int i = 0; i < appInfo.getPayload().releaseNotes.size(); i++){
							notes += (appInfo.getPayload().releaseNotes.get(i) + "\n");
						}
						args.putString("notes", notes);
						update.setArguments(args);
						// The fragment is added on the UI thread, and commitAllowingStateLoss does
						// not throw if state was saved while the worker ran.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getSupportFragmentManager().beginTransaction().add(update, "get new app version").commitAllowingStateLoss();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utils.showToast(activity, R.string.already_latest_version);
							}
						});
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.showToast(activity, R.string.already_latest_version);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkupdateDialog.dismiss();
					Utils.showToast(activity, R.string.already_latest_version);
				}
			});
		}
	}
}
