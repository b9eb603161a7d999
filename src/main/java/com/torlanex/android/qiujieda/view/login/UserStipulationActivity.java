/*
 * Shows the user terms in a WebView from a page bundled in the app's assets, with a back image
 * that finishes the activity. The request callbacks required by VolleyBaseActivity are empty
 * because this screen sends no requests.
 */
package com.torlanex.android.qiujieda.view.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;

public class UserStipulationActivity extends VolleyBaseActivity implements View.OnClickListener{
	
	private ImageView imageView_back;
	private WebView webView_userstipulation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_stipulation);
		
		imageView_back = (ImageView)findViewById(R.id.stipulation_btn_back);
		imageView_back.setOnClickListener(this);
		
		webView_userstipulation = (WebView)findViewById(R.id.webview_userstipulation);
        // The page comes from the APK's assets through the WebView asset scheme, so no network is
        // needed to show the terms.
        webView_userstipulation.loadUrl("file:///android_asset/userstipulation/userstipulation.html");
	}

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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stipulation_btn_back:
			finish();
			break;

		default:
			break;
		}
	}

}
