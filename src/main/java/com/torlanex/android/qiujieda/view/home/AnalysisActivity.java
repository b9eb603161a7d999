/*
 * Shows five tracking web pages in a vertical pager, one page per fragment, each a WebView loading
 * its page address with the user token appended. A loading dialog is shown once in onCreate.
 * Whichever page finishes loading first posts EventDialogDismiss on EventBus, and
 * onEventMainThread then closes the dialog. The header title follows the selected page through the
 * static titles array. Fragments also use that array as their analytics page name, so onCreate
 * must fill it before any fragment resumes.
 */
package com.torlanex.android.qiujieda.view.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventDialogDismiss;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class AnalysisActivity extends VolleyBaseFragmentActivity implements
		View.OnClickListener {

	private ImageButton btn_back;
	private TextView analysis_title;
	private LoadingDialogFragment loadingDialog;

	/**
	 * Static so the static AnalysisFragment can read it by its "num" argument. Every position up
	 * to the page count (five) indexes it, so the analysis_list resource needs at least five
	 * entries.
	 */
	private static String[] titles;

	/**
	 * Every page that finishes loading posts an event. The isAdded check lets later events pass
	 * harmlessly once the dialog is already gone.
	 */
	public void onEventMainThread(EventDialogDismiss e) {
		if (loadingDialog != null && loadingDialog.isAdded()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_analysis);
		loadingDialog = LoadingDialogFragment.newInstance(R.drawable.qjd_loading_shuiping, true);
		titles = this.getResources().getStringArray(R.array.analysis_list);
		btn_back = (ImageButton) findViewById(R.id.analysis_btn_back);
		analysis_title = (TextView) findViewById(R.id.analysis_title);
		// No page-change callback fires for the initial page, so its title is set here.
		analysis_title.setText(titles[0]);
		// Stays up until the first WebView reports onPageFinished.
		loadingDialog.show(getSupportFragmentManager(),
				"analysis loading dialog show");
		VerticalViewPager pager = (VerticalViewPager) findViewById(R.id.analysis_viewpager);
		pager.setAdapter(new AnalysisFragmentAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The adapter builds pages in CONTENT_IMG order, so a pager position indexes
				// titles directly.
				analysis_title.setText(titles[position]);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	@Override
	public void response(String response, int requestCode) {

	}

	@Override
	public void repeatRequest(int requestCode) {

	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
		btn_back.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void beforeLogin() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so no events reach a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.analysis_btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * An inner (non-static) class, so getItem can read the activity's application for the current
	 * token.
	 */
	class AnalysisFragmentAdapter extends FragmentPagerAdapter {
		
		String base_url = "http://appapi.exercises.example:8080/qjduserservicev1/webpages/analysis/AppTracking";
		String url1 = base_url + "1.jsp?usertoken=";
		String url2 = base_url + "4.jsp?usertoken=";
		String url3 = base_url + "2.jsp?usertoken=";
		String url4 = base_url + "3.jsp?usertoken=";
		String url5 = base_url + "5.jsp?usertoken=";
		/**
		 * Array order fixes pager order and getCount. Position 1 loads the page numbered 4, for
		 * example, so titles must be ordered to match.
		 */
		final String[] CONTENT_IMG = new String[] {url1, url2, url3, url4, url5};

		public AnalysisFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The token is read each time a fragment is created, and the full address travels in
			// the "image" argument.
			return AnalysisFragment.newInstance(CONTENT_IMG[position] + application.getUserToken(), position);
		}

		@Override
		public int getCount() {
			return CONTENT_IMG.length;
		}
	}

	public static class AnalysisFragment extends Fragment {

		public static AnalysisFragment newInstance(String content, int num) {
			AnalysisFragment fragment = new AnalysisFragment();
			Bundle b = new Bundle();
			b.putString("image", content);
			b.putInt("num", num);
			fragment.setArguments(b);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The view is built in code: a full-size WebView with 5px top and bottom margins,
			// centred in a LinearLayout.
			WebView image = new WebView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.topMargin = 5;
			params.bottomMargin = 5;
			image.setLayoutParams(params);
			image.loadUrl(getArguments().getString("image"));
			image.getSettings().setJavaScriptEnabled(true);
			image.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Fires for every page that loads, including pages reached by navigation
					// inside the WebView.
					EventBus.getDefault().post(new EventDialogDismiss());
				}
			});
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			layout.setGravity(Gravity.CENTER);
			layout.addView(image);
			return layout;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
			// The page name comes from titles by this fragment's position, with 0 as the default
			// if "num" is absent.
			MobclickAgent.onPageStart(titles[getArguments().getInt("num", 0)]);
			StatService.onPageStart(getActivity(), titles[getArguments().getInt("num", 0)]);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			
			MobclickAgent.onPageEnd(titles[getArguments().getInt("num", 0)]);
			StatService.onPageEnd(getActivity(), titles[getArguments().getInt("num", 0)]);
		}
	}

}
