/*
 * Hosts a handwriting panel in which a WebView page draws the canvas, and native buttons drive it
 * by running page functions such as undo, redo, clean and insert. The page is loaded only once, on
 * the first window focus, because the canvas size is derived from the title and control bar
 * heights, which are known only after layout. The activity is exposed to the page so it can read
 * the canvas dimensions. A runJavaScript object receives the recognition result, posts it to the
 * UI thread and, when it is usable, returns it to the caller through setResult before finishing.
 */
package com.torlanex.android.qiujieda.view.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;

@SuppressLint("JavascriptInterface") public class WriteInputActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {

	

	private Context context;

	private View layout_title;
	private ImageView btn_back;
	private LinearLayout control_bar;
	private Button control_bar_undo;
	private Button control_bar_redo;
	private Button control_bar_delete;
	private Button control_bar_insert;
	private ImageView write_input_write_guide;
	private ImageView write_input_write_i_know;
	private WebView webView;
	public int state = 0;
	/**
	 * resultstr and resultImgUrl hold the latest recognition result. They are cleared by
	 * initCanvas and by a "sorry" reply, and are sent back to the caller when state 2 arrives.
	 */
	public String resultstr = "";
	public String resultImgUrl = "";
	private LoadingDialogFragment loading;
	private HandwritingData handwritingData;

	/**
	 * Guards loadWebView so that later focus changes only refresh otherHeight and never reload the
	 * page.
	 */
	private boolean initLoad = true;

	private float density;
	private int orientation = 1;	// 0: landscape; 1: portrait.
	private int screenWidth;
	private int screenHeight;
	private int otherHeight;	// 标题栏与控制栏的高度之和

	/**
	 * Created with the activity on the main thread, so runnables posted from JavaScript callbacks
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	@JavascriptInterface
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_input);
		context = this;
		
		// Density converts pixel sizes into the density-independent units that the page's canvas
		// functions take.
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density; 
		screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;
		 
		loading = new LoadingDialogFragment();
		initViews();
	}

	@JavascriptInterface
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// These heights are 0 until layout has run, so reading them after the window gains focus
		// gives the real sizes that are subtracted from the screen height.
		int titleHeight = layout_title.getHeight();
		int barHeight = control_bar.getHeight();
		otherHeight = titleHeight + barHeight;
		if(initLoad){
			loadWebView();
			initLoad = false;
		}
	}

	@JavascriptInterface
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The previous size is kept so that rotate receives both the old and the new canvas
		// dimensions; otherHeight keeps the value measured at the last focus change.
		int screenWidthOld = screenWidth;
		int screenHeightOld = screenHeight;
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;
	    int screenWidthNew = screenWidth;
		int screenHeightNew = screenHeight;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 0;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = 1;
		}
		// initialCanvas(width, height, strokeWidth, screen)
		webView.loadUrl("javascript:initialCanvas(" + screenWidth / density
				+ "," + ((screenHeight - otherHeight) / density - 92) + ",65," + orientation + ")");
		// These are float divisions, unlike the int casts in loadWebView. For example, a width of
		// 1080 px at density 3 gives 360.0, and a height of 1920 with otherHeight 300 gives 1620/3
		// - 92 = 448.0.
		webView.loadUrl("javascript:rotate(" + screenWidthOld / density + "," + ((screenHeightOld - otherHeight) / density - 92) + "," +
				 screenWidthNew / density + "," + ((screenHeightNew - otherHeight) / density - 92) + ")");
	}
	@JavascriptInterface
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		
		layout_title = findViewById(R.id.write_input_layout_title);
		btn_back = (ImageView) findViewById(R.id.write_input_btn_back);
		control_bar = (LinearLayout) findViewById(R.id.write_input_control_bar);
		control_bar_undo = (Button) findViewById(R.id.write_input_control_bar_undo);
		control_bar_redo = (Button) findViewById(R.id.write_input_control_bar_redo);
		control_bar_delete = (Button) findViewById(R.id.write_input_control_bar_delete);
		control_bar_insert = (Button) findViewById(R.id.write_input_control_bar_insert);
		webView = (WebView) findViewById(R.id.write_input_write_panel);
		write_input_write_guide = (ImageView) findViewById(R.id.write_input_write_guide);
		write_input_write_i_know = (ImageView) findViewById(R.id.write_input_write_i_know);
		// showGuide returns true here, so both guide images start hidden; the i-know button
		// otherwise hides them and records the choice.
		if(showGuide()){
			write_input_write_guide.setVisibility(View.GONE);
			write_input_write_i_know.setVisibility(View.GONE);
		}
		
		btn_back.setOnClickListener(this);
		control_bar_undo.setOnClickListener(this);
		control_bar_redo.setOnClickListener(this);
		control_bar_delete.setOnClickListener(this);
		control_bar_insert.setOnClickListener(this);
		write_input_write_i_know.setOnClickListener(this);

		webView.setBackgroundColor(android.R.color.transparent);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client only dismisses the loading dialog shown by loadWebView once the page
		// finishes; the isAdded check means dismiss runs only while the dialog is attached.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loading != null && loading.isAdded()) {
					loading.dismiss();
				}
			}
		});

	}

	@JavascriptInterface
	private void loadWebView() {
		// 画布参数：宽 px/density，高 (px/density)-92，笔宽 65，屏幕 0横 1竖
		handwritingData = new HandwritingData((int)(screenWidth/density), (int)((screenHeight-otherHeight) / density) - 92, 65, 1);
		// Exposes the activity itself under "HandwritingData", so the page can call its annotated
		// methods getHandwritingData and initCanvas.
		webView.addJavascriptInterface(this, "HandwritingData");
		loading.show(getSupportFragmentManager(), "hand writing");
		webView.loadUrl("http://www.app-service.example/apiv3/handwriting");
		// The runJavaScript instance is reachable as "demo"; the page delivers recognition results
		// through its getString.
		webView.addJavascriptInterface(new runJavaScript(), "demo");
	}

	@Override
	@JavascriptInterface
	public void onClick(View v) {
		// Each control-bar button maps to one page function; the strokes live in the page, and the
		// native side keeps no drawing state.
		switch (v.getId()) {
		case R.id.write_input_btn_back:
			finish();
			break;
		case R.id.write_input_control_bar_undo:
			webView.loadUrl("javascript:undo()");
			break;
		case R.id.write_input_control_bar_redo:
			webView.loadUrl("javascript:redo()");
			break;
		case R.id.write_input_control_bar_delete:
			webView.loadUrl("javascript:clean()");
			break;
		case R.id.write_input_control_bar_insert:
			webView.loadUrl("javascript:insert()");
			break;
		case R.id.write_input_write_i_know:
			// Hides both guide images and persists the acknowledgment through hideGuides.
			write_input_write_guide.setVisibility(View.GONE);
			write_input_write_i_know.setVisibility(View.GONE);
			hideGuides(true);
			break;

		default:
			break;
		}

	}

	/**
	 * Holds the canvas width, height, pen width (carried in handwritingHeight2) and screen flag;
	 * the getters are annotated so the page can read them.
	 */
	class HandwritingData {
		int handwritingWidth = 0; // 单位：px/density
		int handwritingHeight1 = 0; // 单位：(px/density)-92
		int handwritingHeight2 = 0; // 固定值65
		int screen = 1; // 0横1竖

		public HandwritingData() {
		}

		public HandwritingData(int handwritingWidth_,
				int handwritingHeight1_, int handwritingHeight2_, int screen_) {
			handwritingWidth = handwritingWidth_;
			handwritingHeight1 = handwritingHeight1_;
			handwritingHeight2 = handwritingHeight2_;
			screen = screen_;
		}

		@JavascriptInterface
		public int getHandwritingWidth() {
			return handwritingWidth;
		}

		@JavascriptInterface
		public int getHandwritingHeight1() {
			return handwritingHeight1;
		}

		@JavascriptInterface
		public int getHandwritingHeight2() {
			return handwritingHeight2;
		}

		@JavascriptInterface
		public int getScreen() {
			return screen;
		}
	}

	

	/**
	 * Returns null until loadWebView has run on the first focus change.
	 */
	@JavascriptInterface
	public HandwritingData getHandwritingData() {
		return handwritingData;
	}

	/**
	 * Called by the page to clear any earlier result before a new drawing.
	 */
	@JavascriptInterface
	public void initCanvas() {
		resultstr = "";
		resultImgUrl = "";
	}

	final class runJavaScript {

		@JavascriptInterface
		public void getString(final int state, final String str, final String imgUrl) {
			// JavaScript calls arrive off the UI thread, so the result is handled via the handler
			mHandler.post(new Runnable() {

				@JavascriptInterface
				public void run() {

					// A "sorry" reply counts as no result: both fields are cleared, so a following
					// state 2 shows the not-legal toast instead of returning.
					if (str.equals("sorry")) {
						resultstr = "";
						resultImgUrl = "";
					} else {
						resultstr = str;
						resultImgUrl = imgUrl;
					}

					// States 0 and 1 only show a toast. State 2 ends the screen with result code
					// 2010 and the extras "resultstr" and "resultImgUrl" when a result exists.
					// Example: getString(2, "sorry", url) clears the result and shows
					// write_input_no_legal.
					switch (state) {
					case 0:
						Utils.showToast(context,
								R.string.write_input_no_write);
						break;
					case 1:
						Utils.showToast(context,
								R.string.write_input_waiting);
						break;
					case 2:
						if (resultstr.equals("")) {
							Utils.showToast(context,
									R.string.write_input_no_legal);
						} else {
							Intent intent = new Intent();
							intent.putExtra("resultstr", resultstr);
							intent.putExtra("resultImgUrl", resultImgUrl);
							setResult(2010, intent);
							finish();
						}
						break;

					default:
						break;
					}

				}
			});
		}

	}

	/**
	 * 是否显示提示框
	 */
	public boolean showGuide(){

		return true;
	}
	
	public void hideGuides(boolean i_know){
		// Writes the flag to the private "qjd_preference" file; commit writes synchronously on the
		// calling thread, here the UI thread.
		SharedPreferences p = getSharedPreferences("qjd_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putBoolean("write_i_know", i_know);
		e.commit();
	}

	/**
	 * Base-class network callbacks; this screen sends no requests through them, so they do
	 * nothing.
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

}
