/*
 * Hosts the app's four-tab bottom navigation and runs its startup network work. onCreate registers
 * for events, starts a background thread that compares a remote version code with the installed
 * one and may show an update dialog, requests a launch-image URL and the customer's info, then
 * builds the tabs. Tabs 1 and 3 need a user token: the tab listener sends a logged-out user back
 * to the last shown tab (tabnum), remembers the wanted one (totab), and opens a login screen whose
 * result or follow-up intent picks the tab to show. Tab icons are restyled by hand, with red-point
 * variants for tabs 2 and 3 driven by flags on the application object.
 */
package com.torlanex.android.qiujieda.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.DownloadAppDialogFragment;
import com.torlanex.android.qiujieda.component.camera.FileUtil;
import com.torlanex.android.qiujieda.event.EventLoginCancel;
import com.torlanex.android.qiujieda.event.EventMyQuestionRangeLayoutHide;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.fragment.FindFragment;
import com.torlanex.android.qiujieda.fragment.HomeFragment;
import com.torlanex.android.qiujieda.fragment.MeFragment;
import com.torlanex.android.qiujieda.fragment.MyQuestionFragment;
import com.torlanex.android.qiujieda.model.AppUpdateInfo;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.model.PatchItem;
import com.torlanex.android.qiujieda.model.newmodel.CustomerInfoItem;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseSingle;
import com.torlanex.android.qiujieda.model.newmodel.Purchases;
import com.torlanex.android.qiujieda.service.UBCollectService;
import com.torlanex.android.qiujieda.utils.DownloadHelper;
import com.torlanex.android.qiujieda.utils.FileUtils;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.MD5Util;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.combo.StoreActivity;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.torlanex.android.qiujieda.view.me.UnLoginActivity;
import com.lm.android.librarys.styled_dialogs_library.ISimpleDialogListener;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the find-icon callback so FindFragment can toggle the discover red point, and the
 * simple-dialog listener that handles the buttons of the package-expiry dialogs.
 */
public class MainTabActivity extends VolleyBaseFragmentActivity
		implements FindFragment.FindIconChangeListener, ISimpleDialogListener {

	/**
	 * Time in ms of the last back press that showed the exit toast; a second press within 2000 ms
	 * of it exits. Because it starts at 0, the first press always shows the toast.
	 */
	private long afterDownTime = 0;

	private FragmentTabHost mTabHost;
	// 导航栏文字
	private String[] titleArray;
	private LayoutInflater layoutInflater;

	/**
	 * Set in onCreate before initView; getTabItemView and setCurrentTab read colors from it, so
	 * nothing may use it earlier.
	 */
	private Resources res;

	// 选项卡对应的Fragment类
	private Class<?>[] fragmentArray = { HomeFragment.class, MyQuestionFragment.class, FindFragment.class,
			MeFragment.class };

	// 默认图片
	private int[] imageArrayDefault = { R.drawable.tabbar_icon_page_24x24, R.drawable.tabbar_icon_myquestion_24x24,
			R.drawable.tabbar_icon_discover_24x24, R.drawable.tabbar_icon_me_24x24 };

	// 选中图片
	private int[] imageArraySelected = { R.drawable.tabbar_icon_page_selected_24x24,
			R.drawable.tabbar_icon_myquestion_selected_24x24, R.drawable.tabbar_icon_discover_selected_24x24,
			R.drawable.tabbar_icon_me_selected_24x24 };

	/** 用来记录登陆前后跳转到的tab分页 */
	private int tabnum = 0;
	/**
	 * tabnum is the last tab actually displayed and is updated only in setTabOnChanged; totab is
	 * the login-gated tab (1 or 3) the user tried to open while logged out. Login results and new
	 * intents pick one of the two to return to.
	 */
	private int totab = 0;

	/**
	 * Tag passed to responseListener for the launch-image request; response() switches on the same
	 * value to route the body.
	 */
	private final int REQUEST_LAUNCH_IMG = 8390;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request is issued so events posted by those requests can reach
		// this activity; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		setContentView(R.layout.bottom_nav_tab_layout_main);
		ShareSDK.initSDK(this);
		// The update check makes blocking HttpURLConnection calls, so it runs on its own thread;
		// any dialog it shows is posted back with runOnUiThread.
		new Thread() {
			public void run() {
				super.run();
				getLatestAppVersionInfo();
			}
		}.start();
		// Reports the install channel to analytics once; the flag on the application object keeps
		// later launches from sending it again.
		if (!application.hasUploadChannel()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("channel", Utils.getChannelName(activity, "UMENG_CHANNEL"));
			MobclickAgent.onEvent(activity, "user_register_channel", map);
			application.setHasUploadChannel(true);
		}
		application.setIsMainActivityRunning(true);
		getLaunchImg();
		requestUserInfo();
		// res and titleArray must be ready before initView, because building each tab indicator
		// reads both; titleArray also supplies the tab tags that the listener compares against.
		res = getResources();
		titleArray = res.getStringArray(R.array.nav_switcher_main);
		initView();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(EventLoginCancel LoginCancelFrom) {
		if (LoginCancelFrom.getFromWhere().equalsIgnoreCase("myquestionfragment")) {
			setCurrentTab(0);
		} else if (LoginCancelFrom.getFromWhere().equalsIgnoreCase("mefragment")) {
			setCurrentTab(0);
		}
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Fragments go into nav_view_container. Each tab's tag is its title, so titleArray,
		// fragmentArray and both image arrays must stay index-aligned.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.nav_view_container);

		for (int i = 0; i < fragmentArray.length; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}

		mTabHost.setOnTabChangedListener(new onTabChangedListener());
		mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);

		// An intent flagged from_wwtj_pushmsg opens on index 2 instead of the first tab.
		if (getIntent().getBooleanExtra("from_wwtj_pushmsg", false)) {
			setCurrentTab(2);
		} else {
			setCurrentTab(0);
		}
	}

	/**
	 * Switches tabs and marks only the new tab as selected. Resetting the other tabs is left to
	 * setTabOnChanged, which runs when the listener fires for an actual change. Indexes 2 and 3
	 * get the red-point selected icon when the application flags ask for it.
	 */
	private void setCurrentTab(int currentTab) {
		mTabHost.setCurrentTab(currentTab);
		View view = mTabHost.getTabWidget().getChildAt(currentTab);
		TextView textView = (TextView) view.findViewById(R.id.itemname);
		ImageView itemView = (ImageView) view.findViewById(R.id.itemview);
		textView.setTextColor(res.getColor(R.color.nav_switcher_text_selected));
		if (currentTab == 2) {
			if (application.findShouldShowRedPoint()) {
				itemView.setImageResource(R.drawable.tabbar_icon_discover_selected_24x24_redpoint);
			} else {
				itemView.setImageResource(imageArraySelected[currentTab]);
			}
		} else if (currentTab == 3) {
			if (application.meShouldShowRedPoint()) {
				itemView.setImageResource(R.drawable.tabbar_icon_me_selected_24x24_redpoint);
			} else {
				itemView.setImageResource(imageArraySelected[currentTab]);
			}
		} else {
			itemView.setImageResource(imageArraySelected[currentTab]);
		}
	}

	@SuppressLint("InflateParams")
	private View getTabItemView(int index) {
		// Inflated without a parent because the tab widget attaches the indicator itself; the icon
		// comes from the unselected set, with red-point variants for indexes 2 and 3.
		View view = layoutInflater.inflate(R.layout.bottom_nav_tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.itemview);
		if (index == 2) {
			if (application.findShouldShowRedPoint()) {
				imageView.setImageResource(R.drawable.tabbar_icon_discover_24x24_redpoint);
			} else {
				imageView.setImageResource(imageArrayDefault[index]);
			}
		} else if (index == 3) {
			if (application.meShouldShowRedPoint()) {
				imageView.setImageResource(R.drawable.tabbar_icon_me_24x24_redpoint);
			} else {
				imageView.setImageResource(imageArrayDefault[index]);
			}
		} else {
			imageView.setImageResource(imageArrayDefault[index]);
		}
		TextView textView = (TextView) view.findViewById(R.id.itemname);
		textView.setText(titleArray[index]);
		textView.setTextColor(res.getColor(R.color.nav_switcher_text_default));
		textView.setTextSize(11.0F);
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Red-point flags can change while another screen is on top. Both badge-capable tabs are
		// therefore redrawn in their unselected form first, and whichever of them is current is
		// then redrawn as selected. Example: returning with tab 3 current and meShouldShowRedPoint
		// true ends on the selected red-point me icon.
		View viewfollow = mTabHost.getTabWidget().getChildAt(2);
		final ImageView imageViewfollow = (ImageView) viewfollow.findViewById(R.id.itemview);
		if (application.findShouldShowRedPoint()) {
			imageViewfollow.setImageResource(R.drawable.tabbar_icon_discover_24x24_redpoint);
		} else {
			imageViewfollow.setImageResource(imageArrayDefault[2]);
		}
		ImageView imageViewme = (ImageView) mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.itemview);
		if (application.meShouldShowRedPoint()) {
			imageViewme.setImageResource(R.drawable.tabbar_icon_me_24x24_redpoint);
		} else {
			imageViewme.setImageResource(imageArrayDefault[3]);
		}
		if (mTabHost.getCurrentTab() == 2) {
			ImageView meSelectIcon = (ImageView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.itemview);
			if (application.findShouldShowRedPoint()) {
				meSelectIcon.setImageResource(R.drawable.tabbar_icon_discover_selected_24x24_redpoint);
			} else {
				meSelectIcon.setImageResource(imageArraySelected[2]);
			}
		} else if (mTabHost.getCurrentTab() == 3) {
			ImageView meSelectIcon = (ImageView) mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.itemview);
			if (application.meShouldShowRedPoint()) {
				meSelectIcon.setImageResource(R.drawable.tabbar_icon_me_selected_24x24_redpoint);
			} else {
				meSelectIcon.setImageResource(imageArraySelected[3]);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 99 is the login screen started from the tab listener. Result 102 goes to
		// totab, the tab that needed login; 103 goes back to tabnum; any other result leaves the
		// tab as it is.
		if (requestCode == 99) {
			switch (resultCode) {
			case 102:
				setCurrentTab(totab);
				break;
			case 103:
				setCurrentTab(tabnum);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity can be brought back with a new intent instead of being recreated, so tab
		// routing also happens here. Login code 102 opens totab, the push flag opens index 2,
		// from_unlogin returns to tabnum but turns 3 into 0 because tab 3 needs login, and
		// from_unlogin_alreadylogin opens index 3. If several flags are set, the last matching one
		// decides.
		int loginCode = intent.getIntExtra("login", 0);
		if (loginCode == 102) {
			setCurrentTab(totab);
		}
		if (intent.getBooleanExtra("from_wwtj_pushmsg", false)) {
			setCurrentTab(2);
		}
		if (intent.getBooleanExtra("from_unlogin", false)) {
			if (tabnum == 3) {
				tabnum = 0;
			}
			setCurrentTab(tabnum);
		}
		if (intent.getBooleanExtra("from_unlogin_alreadylogin", false)) {
			setCurrentTab(3);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the question tab, back first closes the fragment's range layout through an
			// EventBus event and is consumed without starting the exit countdown.
			if (mTabHost.getCurrentTab() == 1) {
				MyQuestionFragment mqf = (MyQuestionFragment) getSupportFragmentManager()
						.findFragmentByTag(getString(R.string.nav_switcher_item_question));
				if (mqf.isRangeShow()) {
					EventBus.getDefault().post(new EventMyQuestionRangeLayoutHide(this.getClass().getName()));
					return true;
				}
			}
			// Two back presses within 2000 ms exit. Example: a press at 10,000 ms shows the toast
			// and stores 10,000; a press at 11,500 is 1,500 apart and exits, while one at 12,500
			// would only show the toast again.
			if (System.currentTimeMillis() - afterDownTime > 2000) {
				Utils.showToast(activity, R.string.toast_maintabctivity_exit);
				afterDownTime = System.currentTimeMillis();
			} else {
				// Before finishing, the application flags are reset and the collection service is
				// started with type 0 and the current token.
				application.setHasFilter(false);
				application.setIsMainActivityRunning(false);
				application.setFirstLaunch(false);
				Intent goonIntent = new Intent(activity, UBCollectService.class);
				goonIntent.putExtra("type", 0);
				goonIntent.putExtra("usertoken", application.getUserToken());
				startService(goonIntent);
				finish();
			}
			// Back is not passed to super in either branch, so the default back handling does not
			// run and the activity leaves only through finish().
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Gates tabs 1 and 3 on a non-null, non-empty user token. The tab has already switched when
	 * this fires, so the logged-out path calls setCurrentTab(tabnum) to switch back, which fires
	 * this listener again for the earlier tab and restyles the bar.
	 */
	class onTabChangedListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			if (tabId.equals(titleArray[1])) {
				// Logged out on the question tab: the tab is remembered in totab and LoginActivity
				// starts with request code 99, whose result onActivityResult handles.
				if (application.getUserToken() == null || application.getUserToken().equals("")) {
					totab = 1;
					Utils.showToast(application, R.string.maintab_no_login);
					setCurrentTab(tabnum);
					Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
					startActivityForResult(intent, 99);
				} else {
					setTabOnChanged();
				}
			} else if (tabId.equals(titleArray[3])) {

				// Logged out on the me tab: UnLoginActivity starts without a result, so the return
				// to a tab comes through the onNewIntent flags.
				if (application.getUserToken() == null || application.getUserToken().equals("")) {
					totab = 3;
					setCurrentTab(tabnum);
					Intent intent = new Intent(MainTabActivity.this, UnLoginActivity.class);
					startActivity(intent);
				} else {
					setTabOnChanged();
				}
			} else {
				setTabOnChanged();
			}
		}

		/**
		 * Records the now-current tab as tabnum and restyles every indicator with the selected or
		 * default text color and icon, using red-point variants at indexes 2 and 3.
		 */
		private void setTabOnChanged() {
			tabnum = mTabHost.getCurrentTab();
			for (int i = 0; i < fragmentArray.length; i++) {
				View view = mTabHost.getTabWidget().getChildAt(i);
				TextView textView = (TextView) view.findViewById(R.id.itemname);
				ImageView imageView = (ImageView) view.findViewById(R.id.itemview);
				if (mTabHost.getCurrentTab() == i) {
					textView.setTextColor(res.getColor(R.color.nav_switcher_text_selected));
					if (i == 2) {
						if (application.findShouldShowRedPoint()) {
							imageView.setImageResource(R.drawable.tabbar_icon_discover_selected_24x24_redpoint);
						} else {
							imageView.setImageResource(imageArraySelected[i]);
						}
					} else if (i == 3) {
						if (application.meShouldShowRedPoint()) {
							imageView.setImageResource(R.drawable.tabbar_icon_me_selected_24x24_redpoint);
						} else {
							imageView.setImageResource(imageArraySelected[i]);
						}
					} else {
						imageView.setImageResource(imageArraySelected[i]);
					}
				} else {
					textView.setTextColor(res.getColor(R.color.nav_switcher_text_default));
					if (i == 2) {
						if (application.findShouldShowRedPoint()) {
							imageView.setImageResource(R.drawable.tabbar_icon_discover_24x24_redpoint);
						} else {
							imageView.setImageResource(imageArrayDefault[i]);
						}
					} else if (i == 3) {
						if (application.meShouldShowRedPoint()) {
							imageView.setImageResource(R.drawable.tabbar_icon_me_24x24_redpoint);
						} else {
							imageView.setImageResource(imageArrayDefault[i]);
						}
					} else {
						imageView.setImageResource(imageArrayDefault[i]);
					}
				}
			}
		}
	}

	@Override
	public void beforeLogin() {
	}

	@Override
	public void response(String response, int which) {
		Gson gson = new Gson();
		switch (which) {
		case REQUEST_LAUNCH_IMG:
			NetResultInfo resultInfo = gson.fromJson(response, new TypeToken<NetResultInfo>() {
			}.getType());
			if (resultInfo.getResult() == 0) {
				if (resultInfo.getPayload() != null && !StringUtils.isEmpty(resultInfo.getPayload().toString())) {
					String url = resultInfo.getPayload().toString();
					application.setLaunchBgUrl(url);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void findIconShowRedPoint(boolean showRedPoint) {
		if (mTabHost.getCurrentTab() == 2) {
			final ImageView imageViewme = (ImageView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.itemview);
			imageViewme.setImageResource(showRedPoint ? R.drawable.tabbar_icon_discover_selected_24x24_redpoint
					: R.drawable.tabbar_icon_discover_selected_24x24);
		}
	}

	@Override
	public void repeatRequest(int which) {

	}

	@Override
	public void onDestroy() {
		// Kills the whole process when the activity is really being destroyed, but not during a
		// configuration change, where it is recreated.
		super.onDestroy();
		application.setIsMainActivityRunning(false);
		application.setFirstLaunch(false);
		EventBus.getDefault().unregister(this);
		if (!isChangingConfigurations()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/** 获取广告图片url */
	private void getLaunchImg() {
		// POST with a fixed body of "{}" encoded as UTF-8; a network error posts an
		// EventVolleyResponse with code 8989 on EventBus.
		JsonObjectRequest getEatracts = new JsonObjectRequest(Request.Method.POST,
				"http://app-api.example:8080/userservice/api/customer/startupCover", null,
				responseListener(REQUEST_LAUNCH_IMG),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						EventBus.getDefault().post(new EventVolleyResponse(8989));
					}
				}) {
			@Override
			public byte[] getBody() {
				String jsonRequest = "{}";
				byte[] body = null;
				try {
					body = jsonRequest.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return body;
			}
		};

		executeRequest(getEatracts);
	}

	/**
	 * Reads the patch description JSON on the calling thread, joining its lines without
	 * separators. The raw text is stored on the application, and the patch file is downloaded only
	 * when its versionCode equals the installed versionCode. I/O failures are printed and
	 * otherwise ignored.
	 */
	private void getPatchInfo() {
		try {
			URL url = new URL("http://app-files.example/android_patch/app/patch_info.json");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream inputStream = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String result;
			StringBuffer sb = new StringBuffer();
			while ((result = in.readLine()) != null) {
				sb.append(result);
			}
			String infoResult = sb.toString();
			if (!StringUtils.isEmpty(infoResult)) {
				application.setPatchInfo(infoResult);
				PatchItem patchInfo = new Gson().fromJson(infoResult, PatchItem.class);
				PackageInfo pinfo;
				try {
					pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
					int current_version = pinfo.versionCode;
					if (current_version == patchInfo.versionCode) {
						downloadPatch(patchInfo.url, patchInfo.fileName, patchInfo.md5);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void downloadPatch(String path, final String fileName, final String fileMd5) {
		// Skips the download when a file of this name is already in the patch directory. A
		// finished download is kept only if its MD5 matches fileMd5, compared without regard to
		// case; on error or cancel, the partial file is deleted.
		DownloadHelper helper = new DownloadHelper(12, path, FileUtil.initPatchPath());
		boolean hasFile = helper.getFile(new File(FileUtil.initPatchPath()), fileName);

		if (!hasFile) {
			helper.setOnDownloadListener(new DownloadHelper.OnDownloadListener() {

				@Override
				public void onStart(int status, long sum) {
				}

				@Override
				public void onSuccess(int status) {
					String patchFileName = FileUtil.initPatchPath() + File.separator + fileName;
					String fileMd5ToCheck = "";
					try {
						fileMd5ToCheck = MD5Util.getFileMD5String(new File(patchFileName));
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!fileMd5ToCheck.equalsIgnoreCase(fileMd5)) {
						FileUtils.deleteFile(patchFileName);
					}
				}

				@Override
				public void onPublish(int status, long p) {
				}

				@Override
				public void onPause(int status) {
				}

				@Override
				public void onGoon(int status, long p) {
				}

				@Override
				public void onError(int status) {
					String patchFileName = FileUtil.initPatchPath() + File.separator + fileName;
					FileUtils.deleteFile(patchFileName);
				}

				@Override
				public void onCancel(int status) {
					String patchFileName = FileUtil.initPatchPath() + File.separator + fileName;
					FileUtils.deleteFile(patchFileName);
				}
			});
			helper.start(true);// 开始下载
		}

	}

	/**
	 * get buyer info
	 */

	private void requestUserInfo() {
		// The user token goes in the query string; success is handled by ruiResponseListener and
		// failures by the base class errorListener.
		JsonObjectRequest getVipInfo = new JsonObjectRequest(Request.Method.GET,
				"http://app-api.example:8080/userservice/api/customer/getCustomerInfo?token="
						+ application.getUserToken(), null,
				ruiResponseListener(), errorListener()) {
		};
		executeRequest(getVipInfo);
	}

	protected Response.Listener<JSONObject> ruiResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Parses the customer info, stores the payload on the application, and flags
				// purchases whose end time lies within five days of now on either side.
				if (response != null) {
					String strResponse = response.toString();
					if (!StringUtils.isEmpty(strResponse)) {
						Gson gson = new Gson();
						NewNetResponseSingle<CustomerInfoItem> userInfo = gson.fromJson(strResponse,
								new TypeToken<NewNetResponseSingle<CustomerInfoItem>>() {
								}.getType());
						if (userInfo.getResult() == 0) {
							application.setUserInfo(userInfo.getPayload());
							List<Purchases> purchases = userInfo.getPayload().getPurchases();
							boolean hasVip = false;
							boolean hasCTB = false;
							if (!ListUtils.isEmpty(purchases)) {
								for (Purchases item : purchases) {
									// Five days in ms is 5*24*60*60*1000 = 432,000,000, which is
									// small enough for int arithmetic. Because of Math.abs, an
									// item that ended three days ago counts just as one ending in
									// three days does.
									long timeDuiing = 5 * 24 * 60 * 60 * 1000;// 结束时间和当前时间相差五天
									long timeDuiingJuli = Math.abs(item.getDateThru() - System.currentTimeMillis());
									if (timeDuiingJuli <= timeDuiing) {// 离套餐结束时间不超过5天
										if (item.getType().equalsIgnoreCase("V")) {
											hasVip = true;
										}
										if (item.getType().equalsIgnoreCase("C")) {
											hasCTB = true;
										}
									}
								}
								// The scan runs first, but no dialog appears once
								// hasPackageAlreadyTishi returns true.
								if (application.hasPackageAlreadyTishi()) {
									return;
								}
								// Only one dialog is shown, and a C item wins over a V item.
								// Request codes 889 and 888 let onPositiveButtonClicked open the
								// store with type 1 or 0; showing either dialog records the time
								// with setPackageTishiTime.
								if (hasCTB) {
									SimpleDialogFragment.createBuilder(activity, getSupportFragmentManager())
											.setMessage(getString(R.string.tc_timeover_soon_ctb))
											.setPositiveButtonText(R.string.goto_store)
											.setNegativeButtonText(R.string.iknow).setRequestCode(889).show();
									application.setPackageTishiTime(System.currentTimeMillis());
								} else if (hasVip) {
									SimpleDialogFragment.createBuilder(activity, getSupportFragmentManager())
											.setMessage(getString(R.string.tc_timeover_soon_vip))
											.setPositiveButtonText(R.string.goto_store)
											.setNegativeButtonText(R.string.iknow).setRequestCode(888).show();
									application.setPackageTishiTime(System.currentTimeMillis());
								}
							}
						}

					}
				}
			}
		};
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == 888) {
			Intent intent = new Intent(activity, StoreActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
		} else if (requestCode == 889) {
			Intent intent = new Intent(activity, StoreActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	/**
	 * Runs on the background thread started in onCreate. The update is offered only when the
	 * remote versionCode is greater than the installed one. In that case the new version name is
	 * saved on the application, and the dialog receives the url, md5, both version names, release
	 * date and notes.
	 */
	private void getLatestAppVersionInfo() {
		try {
			URL url = new URL("https://app-files.example/android_update/update.json");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream inputStream = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String result;
			StringBuffer sb = new StringBuffer();
			while ((result = in.readLine()) != null) {
				sb.append(result);
			}
			String infoResult = sb.toString();
			if (!StringUtils.isEmpty(infoResult)) {
				Gson gson = new Gson();
				NewNetResponseSingle<AppUpdateInfo> appInfo = gson.fromJson(infoResult,
						new TypeToken<NewNetResponseSingle<AppUpdateInfo>>() {
						}.getType());
				PackageInfo pinfo;
				try {
					pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
					int current_version = pinfo.versionCode;
					if (current_version < appInfo.getPayload().versionCode) {
						application.setUpdateVersionInfo(appInfo.getPayload().versionName);
						final DownloadAppDialogFragment update = new DownloadAppDialogFragment();
						Bundle args = new Bundle();
						args.putString("url", appInfo.getPayload().downloadUrl);
						args.putString("md5", appInfo.getPayload().md5);
						args.putString("current", pinfo.versionName);
						args.putString("new", appInfo.getPayload().versionName);
						args.putString("date", appInfo.getPayload().releaseDate);
						String note = "";
						// Each note is followed by a newline, so two notes a and b become a,
						// newline, b, newline.
						for (int j = 0; j < appInfo.getPayload().releaseNotes.size(); j++) {
							note += appInfo.getPayload().releaseNotes.get(j) + "\n";
						}
						args.putString("notes", note);
						update.setArguments(args);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The transaction is committed from the UI thread with
								// commitAllowingStateLoss, because the check can finish after the
								// activity has saved its state.
								getSupportFragmentManager().beginTransaction().add(update, "get new app version").commitAllowingStateLoss();
							}
						});
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
