/*
 * Shows one of the user's own questions and keeps it up to date: it displays the question photo,
 * grade, subject, difficulty and time, then polls the problem-summary endpoint until automatic
 * search or human answers arrive. Results are parsed in setDetailsInfo, which fills argument
 * bundles for SearchResultFragment and HumanResultFragment or, once they are attached, posts the
 * bundles over EventBus. The handler drives the two-second polling loop. onPause stops it,
 * onResume restarts it, and push events reset it. Voting, favourites, the hurry-up service,
 * comments and the first-run guide popups each use their own request code, and all are routed
 * through response() and repeatRequest().
 */
package com.torlanex.android.qiujieda.view.myquestion;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.AnmiDialogFragment;
import com.torlanex.android.qiujieda.component.CustomGuideLayout;
import com.torlanex.android.qiujieda.component.FavoritDialogFragment;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.component.camera.TransferBitmap;
import com.torlanex.android.qiujieda.event.EventDialogDismiss;
import com.torlanex.android.qiujieda.event.EventMyQuestionAddAsk;
import com.torlanex.android.qiujieda.event.EventMyQuestionCommentChanged;
import com.torlanex.android.qiujieda.event.EventMyQuestionGetHumanResult;
import com.torlanex.android.qiujieda.event.EventMyQuestionGetSearchResult;
import com.torlanex.android.qiujieda.event.EventMyQuestionSolved;
import com.torlanex.android.qiujieda.event.EventQuestionHasDeleted;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.JsonExerciseBookForAddExercise;
import com.torlanex.android.qiujieda.model.MyQuestionAskMoreInfo;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.model.NotificationId;
import com.torlanex.android.qiujieda.model.ProblemItemNew;
import com.torlanex.android.qiujieda.model.newmodel.CustomerInfoItem;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseSingle;
import com.torlanex.android.qiujieda.model.newmodel.Purchases;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.service.UBCollectService;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.coin.CoinActivity;
import com.torlanex.android.qiujieda.view.combo.StoreActivity;
import com.lm.android.librarys.styled_dialogs_library.ISimpleDialogListener;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyQuestionDetailsActivity extends VolleyBaseFragmentActivity implements OnClickListener,ISimpleDialogListener{

	
	/**
	 * Codes kept apart so that one switch in the handler and one in response()/repeatRequest() can
	 * tell the work items apart; QJD_ANMI_HIDE and RETRY_REQUEST_QUESTION_ANSWER travel through
	 * the handler, while the REQUEST_* values are passed to responseListener.
	 */
	private static final int		QJD_ANMI_HIDE				= 7775;
	private static final int		REQUEST_ANSWER				= 7720;
	private static final int		REQUEST_VOTE				= 7721;
	private static final int		REQUEST_FAVORITE_BOOKS		= 7722;
	private static final int		REQUEST_SET_HURRYUP			= 7774;
	private static final int		RETRY_REQUEST_QUESTION_ANSWER = 6951;
	private static final int		START_FOR_COMMENT = 7734;
	
	private String					problemid;
	private String					grade;
	private String					subject;
	private long					questiontime;
	private boolean		            isGood;
	private boolean					isBad;
	private String					imgUrl;
	/**
	 * True once the paid hurry-up service is running; it switches the VIP button to its disabled
	 * look, and a tap then shows a toast instead of the confirm dialog.
	 */
	private boolean					isHurryUp					= false;
	/**
	 * True while automatic solving is still pending (statusId 1 from the server); it blocks voting
	 * and the VIP button, and it suppresses the first-run guide.
	 */
	private boolean					showSearching				= false;

	private ImageView				btn_collect;
	private ImageView				btn_more;
	private ImageView				btn_comment;
	private ImageButton				btn_back;
	private View					layout_more_hide_btn;		// layout_more透明层
	private LinearLayout			layout_more;
	
	private LinearLayout			my_question_auto_or_human;
	private TextView				search_result;
	private TextView				human_result;
	
	private TextView				tv_subject;
	private TextView				tv_time;

	private LoadingDialogFragment	loadingdialog;
	private HumanResultFragment		humanFragment;
	private SearchResultFragment	searchFragment;
	/**
	 * Fragment currently shown in the answer container; setContainer hides it before showing the
	 * next one, and null means nothing has been added yet.
	 */
	private Fragment				from;
	private FrameLayout				searching_wait_layout;

	private Gson					gson						= new Gson();
	/**
	 * Counts handler-driven retries: the first retry sends the last update timestamp, the second
	 * one (count 2) asks for the full summary with timestamp 0, and every later one sends the
	 * timestamp again.
	 */
	private int						requestAnswerCount			= 1;
	/**
	 * Set once the handler has issued a retry; onResume uses it to restart polling only if polling
	 * had really begun before the pause.
	 */
	private boolean					alreadyRequestAnswer		= false;

	/**
	 * Last summary JSON stored in QuestionCacheUtils for this problem id; it lets the page render
	 * at once, and it avoids rewriting the cache when a fresh payload is identical.
	 */
	private String					mCache;

	/**
	 * Runs on the main thread, so it may touch views and fields shared with the request callbacks
	 * without locking.
	 */
	private Handler					handler						= new Handler() {

																	@Override
																	public void handleMessage(
																			Message msg) {
																		super.handleMessage(msg);
																		switch (msg.what) {
																		// Polling step, scheduled 2000 ms after each answer
																		// response; trace with requestTimeStamp T: first
																		// message (count 1) requests with T, second (count
																		// 2) requests with 0, third (count 3) requests with
																		// T, and so on.
																		case RETRY_REQUEST_QUESTION_ANSWER:
																			alreadyRequestAnswer = true;
																			if (requestAnswerCount == 2) {
																				requestAnswers(0);
																			} else {
																				requestAnswers(requestTimeStamp);
																			}
																			requestAnswerCount++;
																			break;
																		// Fires 2200 ms after a successful hurry-up request:
																		// it closes the animation dialog and switches the
																		// VIP button to the disabled icon, grey colour and
																		// in-progress text.
																		case QJD_ANMI_HIDE:
																			anmiDalog.dismissAllowingStateLoss();
																			my_question_details_vip_btn
																			.setCompoundDrawables(
																					vip_disable_drawable,
																					null, null,
																					null);
																			my_question_details_vip_btn
																			.setTextColor(getResources()
																					.getColor(
																							R.color.find_title));
																			my_question_details_vip_btn
																			.setText(R.string.vip_jxz);
																			break;
																		}
																	}
																};

	/**
	 * True when the activity was opened from a notification or when an add-ask event arrived;
	 * showResultLayout treats pushes differently while it is set, and then clears it.
	 */
	private boolean							fromNotification				= false;

	private ImageView						question_img;
	private RatingBar						ratingBar;
	/**
	 * Push category from the intent, -1 when absent, later overwritten by solved/add-ask events;
	 * 102 and 103 select the human tab, 100 and 101 the search tab, and 101 alone refreshes an
	 * attached search fragment.
	 */
	private int								pushType;
	/**
	 * Cleared in onStop; setContainer refuses fragment transactions while it is false, because
	 * commit() after the state has been saved throws IllegalStateException.
	 */
	private boolean							isActivityVisible								= true;
	private boolean							isPush											= false;

	private LinearLayout					my_question_zan_cai_layout;
	private TextView						my_question_details_searching_txt;
	private AnmiDialogFragment				anmiDalog;
	private TextView						my_question_details_vip_btn;
	private Drawable						vip_drawable;
	private Drawable						vip_disable_drawable;
	private ImageButton						btn_zan;
	private ImageButton						btn_cai;
	private ImageView						my_question_details_btn_hide_show;
	private RelativeLayout					my_question_details_bottom_layout;
	private View							my_question_details_divider_top;
	private LinearLayout					my_question_details_layout;
	private PopupWindow						popup_zan_cai_layout;
	private String							comment;
	private long							commenttime;
	private int								screenWidth;
	private int								screenHeight;
	private boolean							alreadyGetFavorite								= false;
	/**
	 * Vote code shared by the UI, the vote request and the server: 2 means good, 3 means bad, and
	 * any other value (such as the initial 1) leaves both buttons untouched in setZanStatus.
	 */
	private int								voteOpt											= 1;
	/**
	 * Guards against a second vote tap while a vote request is in flight; it is reset when the
	 * vote response arrives.
	 */
	private boolean							zancaiProcessing								= false;
	private PopupWindow						popup_vip_guide;
	private PopupWindow						popup_more_guide;
	/**
	 * problem.updateTime from the last parsed summary, sent back as the timestamp query parameter
	 * on incremental polls and after hurry-up.
	 */
	private long							requestTimeStamp;
	/**
	 * Distinguishes a user tap on collect from the automatic prefetch of favourite books, so that
	 * only the tap opens the dialog when the list returns.
	 */
	private boolean							showFavoriteDialog								= false;
	private FavoritDialogFragment			favoriteDialog;
	
	/**
	 * Keeps the zan/cai guide popup from being shown a second time in this activity instance.
	 */
	private boolean guideShow = false;

	/**
	 * Views are bound before initDatas because initDatas writes into them, and the loading dialog
	 * is created first because initDatas may show it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TransferBitmap.bp = null;
		isActivityVisible = true;
		EventBus.getDefault().register(this);
		loadingdialog = LoadingDialogFragment.newInstance(0, false);
		anmiDalog = new AnmiDialogFragment();
		setContentView(R.layout.activity_my_question_details);
		searchFragment = new SearchResultFragment();
		humanFragment = new HumanResultFragment();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		initViews();
		initDatas(getIntent());
		requestUserInfo();
	}

	/**
	 * Only the comment text is taken from MyQuestionComment's result; commenttime is refreshed
	 * later through EventMyQuestionCommentChanged or the next summary.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == START_FOR_COMMENT && resultCode == Activity.RESULT_OK) {
			comment = data.getStringExtra("comment");
		}
	}

	/**
	 * Binds every view and routes all clicks to onClick; when isRemoveQJDB is set the VIP button
	 * is hidden for the whole session.
	 */
	private void initViews() {
		btn_back = (ImageButton) findViewById(R.id.my_question_details_btn_back);
		btn_collect = (ImageView) findViewById(R.id.my_question_details_btn_collect);
		tv_subject = (TextView) findViewById(R.id.my_question_details_subject);
		tv_time = (TextView) findViewById(R.id.my_question_details_time);
		btn_zan = (ImageButton) findViewById(R.id.my_question_details_zan);
		btn_cai = (ImageButton) findViewById(R.id.my_question_details_cai);
		question_img = (ImageView) findViewById(R.id.listitem_my_question_img);
		ratingBar = (RatingBar) findViewById(R.id.my_question_details_ratingBar);
		search_result = (TextView) findViewById(R.id.my_question_details_search_result);
		human_result = (TextView) findViewById(R.id.my_question_details_human_result);
		searching_wait_layout = (FrameLayout) findViewById(R.id.my_question_details_searching_layout);
		my_question_details_layout = (LinearLayout) findViewById(R.id.my_question_details_layout);
		my_question_auto_or_human = (LinearLayout)findViewById(R.id.my_question_auto_or_human);
		my_question_details_vip_btn = (TextView) findViewById(R.id.my_question_details_vip_btn);
		my_question_details_btn_hide_show = (ImageView) findViewById(R.id.my_question_details_btn_hide_show);
		my_question_zan_cai_layout = (LinearLayout) findViewById(R.id.my_question_zan_cai_layout);
		my_question_details_divider_top = findViewById(R.id.my_question_details_divider_top);
		my_question_details_bottom_layout = (RelativeLayout) findViewById(R.id.my_question_details_bottom_layout);
		my_question_details_searching_txt = (TextView) findViewById(R.id.my_question_details_searching_txt);
		layout_more = (LinearLayout)findViewById(R.id.my_question_details_layout_more);
		btn_more = (ImageView)findViewById(R.id.my_question_details_btn_more);
		btn_comment = (ImageView)findViewById(R.id.my_question_details_btn_comment);
		layout_more_hide_btn = findViewById(R.id.my_question_layout_more_hide_btn);

		btn_back.setOnClickListener(this);
		btn_collect.setOnClickListener(this);
		btn_zan.setOnClickListener(this);
		btn_cai.setOnClickListener(this);
		search_result.setOnClickListener(this);
		human_result.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		layout_more_hide_btn.setOnClickListener(this);
		my_question_details_vip_btn.setOnClickListener(this);
		my_question_details_bottom_layout.setOnClickListener(this);
		
		if(application.isRemoveQJDB()){
			my_question_details_vip_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the question from the intent, chooses between the waiting screen, cached data and the
	 * loading dialog, and starts the first summary request.
	 */
	private void initDatas(Intent intent) {

		String notificationIds = application.getCurrentNotificationId();
		if (!StringUtils.isEmpty(notificationIds)) {
			NotificationId currentNotificationId = new Gson().fromJson(
					notificationIds, NotificationId.class);
			// When the stored notification record has questionId 11–15, all notifications with ids
			// 11 through 15 are cancelled together.
			if (currentNotificationId != null
					&& (currentNotificationId.questionId > 10 && currentNotificationId.questionId < 16)) {
				NotificationManager mNotificationManager = (NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				for (int i = 11; i < 16; i++)
					mNotificationManager.cancel(i);
			}
		}

		pushType = intent.getIntExtra("pushtype", -1);
		fromNotification = intent.getBooleanExtra("from_notification", false);
		// Records the notification open as a behaviour event; the environment is set up first only
		// when MainTabActivity is not running, since the app was entered through the notification.
		if(fromNotification){
			if(!application.isMainActivityRunning()){
				Utils.UBCEnvironment(activity, application.getDeviceId_2(), application.getUserToken(), application.getUserNameAndPasswd().get("username"));
			}
			Utils.UBCEvent(activity, String.valueOf(System.currentTimeMillis()), application.getDeviceId_2(), intent.getStringExtra("pushmessageid"), 4, 0, 0, this.getClass().getSimpleName(), application.getUserToken());
		}
		// The caller must supply the "questioninfo" bundle; its fields are read without a null
		// check.
		Bundle bundle = intent.getBundleExtra("questioninfo");
		problemid = bundle.getString("problemid");
		grade = bundle.getString("grade");
		subject = bundle.getString("subject");
		questiontime = bundle.getLong("time");
		imgUrl = bundle.getString("imgUrl");
		int hard = bundle.getInt("hard");
		comment = bundle.getString("comment");
		commenttime = bundle.getLong("commenttime");
		isHurryUp = bundle.getBoolean("isHurryUp");
		showSearching = intent.getBooleanExtra("showSearching", false);
		// Waiting screen only while solving is pending and the question is not in the human-only
		// group; otherwise cached JSON is rendered at once, and with no cache the loading dialog
		// covers the page until the first response.
		if(showSearching && !showSearchResult(subject, grade)){
			showSearchWaitImg(true);
		}else{
			mCache = QuestionCacheUtils.getInstance().getCacheItem(problemid);
			if (!StringUtils.isEmpty(mCache)) {
				setDetailsInfo(mCache, true);
			} else {
				loadingdialog
						.show(getSupportFragmentManager(), "my question details activity");
			}
		}
		// Always sent with timestamp 0, so the first response carries the full summary whichever
		// branch ran above.
		requestAnswers(0);
		
		tv_subject
				.setText(Utils.subjectToZh(activity,grade, subject));
		tv_time.setText(Utils.millisToDate(questiontime));

		ImageLoader.getInstance().displayImage(imgUrl, question_img);

		ratingBar.setRating(hard);
		// setCompoundDrawables draws nothing unless bounds are set, so both icons are sized to
		// their minimum dimensions once here and reused by setDetailsInfo and the handler.
		vip_drawable = getResources().getDrawable(R.drawable.vip_icon);
		vip_drawable.setBounds(0, 0, vip_drawable.getMinimumWidth(),
				vip_drawable.getMinimumHeight());
		vip_disable_drawable = getResources().getDrawable(
				R.drawable.vip_icon_disable);
		vip_disable_drawable.setBounds(0, 0,
				vip_disable_drawable.getMinimumWidth(),
				vip_disable_drawable.getMinimumHeight());
		my_question_details_vip_btn.setCompoundDrawables(
				(isHurryUp) ? vip_disable_drawable : vip_drawable, null, null,
				null);
		my_question_details_vip_btn
				.setTextColor((isHurryUp) ? getResources().getColor(
						R.color.find_title) : getResources().getColor(
						R.color.nav_switcher_text_selected));
		my_question_details_vip_btn
				.setText((isHurryUp) ? R.string.vip_jxz : R.string.vip_service);

		// Opens the image browser with a one-element URL list as JSON; it reads the imgUrl field
		// at tap time, so it picks up any URL replaced by setDetailsInfo.
		question_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						AskMoreImageBrowserActivity.class);
				intent.putExtra("from_ask_more_answer", true);
				intent.putExtra("ask_more_img_position", 1);
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(imgUrl);
				intent.putExtra("img_path", new Gson().toJson(urls));
				startActivity(intent);
			}
		});
		
		// Reports a page view to UBCollectService with a flow record carrying the device code,
		// token, current time and question id.
		String[] record = new String[]{"3","2","deviceCode="+application.getDeviceId_2()+"&"+"usertoken="+application.getUserToken(),String.valueOf(System.currentTimeMillis()),"qid="+problemid};
		Intent intent2=new Intent(activity,UBCollectService.class);	
		intent2.putExtra("type", 3);
		intent2.putExtra("usertoken", application.getUserToken());
		intent2.putExtra("flow_record", record);
		startService(intent2);		
	}

	/**
	 * Voting, VIP and tab clicks go through state checks below; collect, comment and the
	 * transparent layer also close the more menu and make the question image clickable again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_question_details_btn_back:
			if(!application.isMainActivityRunning()){
				Intent intent = new Intent(activity, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
			break;
		// Toggles the more menu, and the question image is made unclickable while the menu is
		// open.
		case R.id.my_question_details_btn_more:
			if(layout_more.getVisibility() == View.VISIBLE){
				layout_more.setVisibility(View.GONE);
				question_img.setClickable(true);
			}else{
				layout_more.setVisibility(View.VISIBLE);
				question_img.setClickable(false);
			}
			break;
		// Ignored while solving is pending or a vote is in flight; voteOpt is set before the
		// request so that setZanStatus and repeatRequest know which vote was sent.
		case R.id.my_question_details_zan:
			if (!showSearching) {
				if(!zancaiProcessing){
					if (!isGood) {
						voteOpt = 2;
						voteOpt("good");
					} else {
						Utils.showToast(this, R.string.isvote_myquestiondetailactivity);
					}
				}
			}
			break;
		case R.id.my_question_details_cai:
			if (!showSearching) {
				if(!zancaiProcessing){
					if (!isBad) {
						voteOpt = 3;
						voteOpt("bad");
					} else {
						Utils.showToast(this, R.string.isvote_myquestiondetailactivity);
					}
				}
			}
			break;
		// Collapses or expands the header area (divider, subject, time, vote row and image) and
		// flips the arrow icon to match.
		case R.id.my_question_details_bottom_layout:
			if(my_question_zan_cai_layout.getVisibility() == View.VISIBLE){
				hideAndShow(View.GONE);
				my_question_details_btn_hide_show.setImageResource(R.drawable.cygj2_14x10);
			}else{
				hideAndShow(View.VISIBLE);
				my_question_details_btn_hide_show.setImageResource(R.drawable.cygj1_14x10);
			}
			break;
		// Asks for confirmation with request code 88; the hurry-up request itself is sent from
		// onPositiveButtonClicked.
		case R.id.my_question_details_vip_btn:
			if (!showSearching){
				if(isHurryUp){
					Utils.showToast(activity, R.string.vip_service_already_run);
				}else{
					SimpleDialogFragment.createBuilder(activity, getSupportFragmentManager())
					.setMessage(R.string.vip_message).setPositiveButtonText(R.string.ok)
					.setNegativeButtonText(R.string.cancel).setRequestCode(88).show();
				}
			}
			break;
		// Manual tab switch: the selected tab gets the highlight colour, the other one the plain
		// colour, and the matching fragment is shown.
		case R.id.my_question_details_search_result:
			search_result.setBackgroundColor(Utils.getColor(activity, R.color.nav_switcher_text_selected));
			human_result.setBackgroundColor(Utils.getColor(activity, R.color.my_question_rengongjieda));
			setContainer(searchFragment);
			break;
		case R.id.my_question_details_human_result:
			search_result.setBackgroundColor(Utils.getColor(activity, R.color.my_question_rengongjieda));
			human_result.setBackgroundColor(Utils.getColor(activity, R.color.nav_switcher_text_selected));
			setContainer(humanFragment);
			break;
		// Shows the loading dialog and fetches the favourite books; the flag makes the
		// REQUEST_FAVORITE_BOOKS response open the dialog.
		case R.id.my_question_details_btn_collect:
			layout_more.setVisibility(View.GONE);
			question_img.setClickable(true);
			showFavoriteDialog = true;
			showFavoriteDialog();
			break;
		// A commenttime of 0 means no comment exists yet, so the current time is passed instead.
		case R.id.my_question_details_btn_comment:
			Intent i = new Intent(activity, MyQuestionComment.class);
			i.putExtra("imgUrl", imgUrl);
			i.putExtra("problemid", problemid);
			i.putExtra("comment", comment);
			i.putExtra("commenttime", commenttime==0?System.currentTimeMillis():commenttime);
			startActivityForResult(i, START_FOR_COMMENT);
			layout_more.setVisibility(View.GONE);
			question_img.setClickable(true);
			break;
		case R.id.my_question_layout_more_hide_btn:
			layout_more.setVisibility(View.GONE);
			question_img.setClickable(true);
			break;
		}
	}

	/**
	 * Applies one visibility value to every header view, so collapsing and expanding stay in step.
	 */
	private void hideAndShow(int visible) {
		my_question_details_divider_top.setVisibility(visible);
		tv_subject.setVisibility(visible);
		tv_time.setVisibility(visible);
		my_question_zan_cai_layout.setVisibility(visible);
		question_img.setVisibility(visible);
	}

	/**
	 * 重写物理键返回事件，使其与标题栏返回按钮事件相同
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to a fresh MainTabActivity only when it is not running; otherwise the default
		// back handling finishes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!application.isMainActivityRunning()){
				Intent intent = new Intent(activity, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Leaves the waiting screen and picks which answer fragment to show; for the human-only group
	 * the tab bar is hidden and only the human fragment is used.
	 */
	private void showResultLayout(){
		showSearchWaitImg(false);
		if(showSearchResult(subject, grade)){
			my_question_auto_or_human.setVisibility(View.GONE);
			setContainer(humanFragment);
		}else{
			my_question_auto_or_human.setVisibility(View.VISIBLE);
			// fragment container
			if (isPush && !fromNotification) {
				if (getSupportFragmentManager().getFragments() == null) {
					if (pushType == 102
							|| pushType == 103) {
						setCurrentFragmentHuman();
					}else {
						setCurrentFragmentSearchResult();
					}
				}else if ((pushType == 102
						|| pushType == 103)
						&& humanFragment.isVisible()) {
					setCurrentFragmentHuman();
				} else if ((pushType == 100 || pushType == 101)
						&& searchFragment.isVisible()) {
					setCurrentFragmentSearchResult();
				}
			} else {
				// Notification opens and normal loads clear the flag, so that later pushes take
				// the branch above; the search tab is added only once, to avoid re-showing it on
				// every poll.
				fromNotification = false;
				if (pushType == 102
						|| pushType == 103) {
					setCurrentFragmentHuman();
				} else {
					if(!searchFragment.isAdded()){
						setCurrentFragmentSearchResult();
					}
				}
			}
		}
	}

	/**
	 * Shows the search fragment and highlights its tab.
	 */
	private void setCurrentFragmentSearchResult() {
		setContainer(searchFragment);
		search_result
				.setBackgroundColor(Utils.getColor(activity, R.color.nav_switcher_text_selected));
		human_result.setBackgroundColor(Utils
				.getColor(activity, R.color.my_question_rengongjieda));
	}

	/**
	 * Highlights the human tab and shows the human fragment.
	 */
	private void setCurrentFragmentHuman() {
		search_result
				.setBackgroundColor(Utils.getColor(activity, R.color.my_question_rengongjieda));
		human_result.setBackgroundColor(Utils
				.getColor(activity, R.color.nav_switcher_text_selected));
		setContainer(humanFragment);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isActivityVisible = true;
	}

	/**
	 * A favourite dialog left open across a pause is closed; polling restarts at once only if it
	 * was underway, since onPause removed the pending retry.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isActivityVisible = true;
        if(favoriteDialog !=null && favoriteDialog.isAdded()){
        	favoriteDialog.dismissAllowingStateLoss();
        }
		if (showSearching && alreadyRequestAnswer) {
			handler.sendEmptyMessage(RETRY_REQUEST_QUESTION_ANSWER);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		isActivityVisible = false;
	}

	/**
	 * Fragments are added the first time and only hidden and shown afterwards, so their state
	 * survives tab switches; nothing happens while the activity is stopped.
	 */
	private void setContainer(Fragment to) {
		if (isActivityVisible) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			if (from == null) {
				transaction
						.add(R.id.my_question_details_answer_container, to).commit();
			} else {
				if (!to.isAdded()) {
					transaction.hide(from)
							.add(R.id.my_question_details_answer_container, to)
							.commit();
				} else {
					transaction.hide(from).show(to).commit();
				}
			}
			from = to;
		}

	}

	/**
	 * Updates showSearching together with the waiting layout, and it disables the more button and
	 * the image while waiting.
	 */
	private void showSearchWaitImg(boolean show) {
		showSearching = show;
		String[] arr = getResources().getStringArray(R.array.mingrenmingyan);
		// Math.random() is in [0,1), so the index stays in range: with 10 quotes, 0.73 gives 7.3,
		// which casts to 7.
		int arrIndex =  (int) Math.abs(Math.random() * arr.length);
		my_question_details_searching_txt.setText(arr[arrIndex]);
		if (show) {
			searching_wait_layout.setVisibility(View.VISIBLE);
			btn_more.setClickable(false);
			question_img.setClickable(false);
		} else {
			searching_wait_layout.setVisibility(View.GONE);
			btn_more.setClickable(true);
			question_img.setClickable(true);
		}
	}

	/**
	 * Handles request-level results: the loading dialog is closed and the details layout hidden,
	 * result 1000 leaves the page, 8101 offers a coin top-up (dialog code 999), and any other
	 * non-empty message is toasted.
	 */
	public void onEventMainThread(EventVolleyResponse event) {
		if (loadingdialog != null && loadingdialog.isAdded()) {
			loadingdialog.dismiss();
			my_question_details_layout.setVisibility(View.GONE);
		}
		if (event.getResult() == 1000) {
			if(!application.isMainActivityRunning()){
				Intent intent = new Intent(activity, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
		} else if (!StringUtils.isEmpty(event.getMessage())) {
			if(event.getResult() == 8101){
				SimpleDialogFragment.createBuilder(activity, getSupportFragmentManager())
				.setMessage(R.string.need_more_qjdb).setPositiveButtonText(R.string.charge_qjd_coin)
				.setNegativeButtonText(R.string.iknow).setRequestCode(999).show();
			}else{
				Utils.showToast(activity, event.getMessage());
			}
		}
	}
	
	/**
	 * The question no longer exists, so the page closes, first starting MainTabActivity if it is
	 * not running.
	 */
	public void onEventMainThread(EventQuestionHasDeleted event) {
		if(loadingdialog != null && loadingdialog.isAdded()){
			loadingdialog.dismiss();
		}
		if(!application.isMainActivityRunning()){
			Intent intent = new Intent(activity, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
	
	public void onEventMainThread(EventDialogDismiss event) {
		if (loadingdialog != null && loadingdialog.isAdded()) {
			loadingdialog.dismiss();
		}
		finish();
	}
	
	/**
	 * The pending poll is dropped first so that it does not race the fresh full request; the event
	 * only counts when its id matches this question, ignoring case.
	 */
	public void onEventMainThread(EventMyQuestionSolved event) {
		handler.removeMessages(RETRY_REQUEST_QUESTION_ANSWER);
		if (event.getQuestionId().equalsIgnoreCase(problemid)) {
			isPush = true;
			pushType = event.getPushType();
			requestAnswers(0);
		}
	}

	/**
	 * An add-ask for this question forces the human tab: pushType 102 plus fromNotification make
	 * showResultLayout take its non-push branch.
	 */
	public void onEventMainThread(EventMyQuestionAddAsk event) {
		if (event.getProblemId().equalsIgnoreCase(problemid)) {
			fromNotification = true;
			pushType = 102;
			requestAnswers(0);
		}
	}
	
	/**
	 * Keeps the comment text and time in step with changes saved elsewhere, so the next comment
	 * screen opens with them.
	 */
	public void onEventMainThread(EventMyQuestionCommentChanged event){
		comment = event.comment;
		commenttime = event.time;
	}

	/**
	 * A timestamp of 0 omits the parameter and asks for the whole summary; a positive one is
	 * appended for an incremental fetch. The request is queued under this activity so that onPause
	 * can cancel it.
	 */
	private void requestAnswers(long timestamp) {
		String url = "http://appapi.example:8080/userservicev1/api/problem/getProblemSummary" + "?token="
				+ application.getUserToken() + "&problemId=" + problemid+(timestamp>0?"&timestamp="+timestamp:"");
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, url,
				null, responseListener(REQUEST_ANSWER), errorListener());
		// 30-second timeout with zero retries; the handler loop performs the retrying instead of
		// Volley.
		request.setRetryPolicy(new DefaultRetryPolicy(
				30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(request, this);
	}
	
	/**
	 * Sends the vote as a JSON POST body; zancaiProcessing stays set until response() handles
	 * REQUEST_VOTE.
	 */
	private void voteOpt(final String vote) {
		zancaiProcessing = true;
		JsonObjectRequest request = new JsonObjectRequest(Method.POST,
				"http://appapi.example:8080/userservicev1/api/problemv1/vote.json", null, responseListener(REQUEST_VOTE),
				errorListener()) {

			@Override
			public byte[] getBody() {
				VoteRequestInfo info = new VoteRequestInfo();
				info.usertoken = application.getUserToken();
				info.problemid = problemid;
				info.vote = vote;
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
	
	/**
	 * Maps the voteOpt code to icons and flags: 2 gives a highlighted good and a plain bad with
	 * isGood set, 3 the reverse; any other value changes nothing.
	 */
	private void setZanStatus(){
		if (voteOpt == 2) {
			btn_zan.setImageResource(R.drawable.shortcut_praise1_28x17);
			btn_cai.setImageResource(R.drawable.shortcut_step1_28x17);
			isGood = true;
			isBad = false;
		}else if (voteOpt == 3) {
			btn_cai.setImageResource(R.drawable.shortcut_step2_28x17);
			btn_zan.setImageResource(R.drawable.shortcut_praise2_28x17);
			isGood = false;
			isBad = true;
		}
	}

	/**
	 * Covers the wait with the loading dialog; REQUEST_FAVORITE_BOOKS in response() closes it.
	 */
	private void showFavoriteDialog() {
		loadingdialog
				.show(getSupportFragmentManager(), "request favorites dialog");
		requestFavoriteBooks();
	}

	/**
	 * Posts the problem id, type "problem", subject and grade as JSON, returning the books
	 * together with whether this problem is in them.
	 */
	private void requestFavoriteBooks() {

		JsonObjectRequest request = new JsonObjectRequest(Method.POST,
				"http://appapi.example:8080/userservicev1/api/exercisebook/listexercisebooksbyexercise.json", null,
				responseListener(REQUEST_FAVORITE_BOOKS), errorListener()) {

			@Override
			public byte[] getBody() {
				RequestFavoriteBooksInfo info = new RequestFavoriteBooksInfo();
				info.usertoken = application.getUserToken();
				info.id = problemid;
				info.type = "problem";
				info.subject = subject;
				info.grade = grade;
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
	
	/**
	 * GET with token and problem id in the query; the result is handled under REQUEST_SET_HURRYUP.
	 */
	private void setHurryUpRequest() {

		JsonObjectRequest request = new JsonObjectRequest(
				Method.GET,
				"http://appapi.example:8080/userservicev1/api/problem/hurryup" + "?token=" + application.getUserToken()
						+ "&problemId=" + problemid, null,
				responseListener(REQUEST_SET_HURRYUP), errorListener()) {

		};
		executeRequest(request);
	}

	/**
	 * Dispatches on the request code that was given to responseListener when the request was
	 * built.
	 */
	@Override
	public void response(String payload, int requestCode) {
		switch (requestCode) {
		case REQUEST_ANSWER:
			if (loadingdialog != null && loadingdialog.isAdded()) {
				loadingdialog.dismiss();
			}
			ResponseInfo resultInfo = gson.fromJson(payload, ResponseInfo.class);
			// An empty payload means no summary yet, so another poll is scheduled in 2000 ms.
			if(resultInfo.payload == null){
				handler.sendEmptyMessageDelayed(RETRY_REQUEST_QUESTION_ANSWER, 2000);
			}else{
				// The cache is written only when the payload differs from what was loaded at
				// start, and the page is then re-rendered from the network copy.
				if (mCache == null
						|| (mCache != null && !mCache.equalsIgnoreCase(payload))) {
					QuestionCacheUtils.getInstance().setCacheItem(
							new QuestionCacheItem(problemid, payload));
				}
				setDetailsInfo(payload, false);
				// The favourite list is prefetched once after the first good summary; with
				// showFavoriteDialog false, the response only sets alreadyGetFavorite.
				if (!alreadyGetFavorite) {
					requestFavoriteBooks();
				}
			}
			break;
		case REQUEST_VOTE:
			if (loadingdialog != null && loadingdialog.isAdded()) {
				loadingdialog.dismiss();
			}
			zancaiProcessing = false;
			setZanStatus();
			Utils.showToast(activity, R.string.myquestiondetail_thanks);
			break;
		case REQUEST_FAVORITE_BOOKS:
			if (loadingdialog != null && loadingdialog.isAdded()) {
				loadingdialog.dismiss();
			}
			alreadyGetFavorite = true;
			ResponseFavoriteBooksInfo favoritesResultInfo = gson.fromJson(payload,
					ResponseFavoriteBooksInfo.class);
			// The flag is cleared after use, so later prefetches or repeats do not pop the dialog
			// again.
			if(showFavoriteDialog){
				showFavoriteBookDialog(favoritesResultInfo);
				showFavoriteDialog = false;
			}
			break;
		case REQUEST_SET_HURRYUP:
			NetResultInfo hurryInfo = gson.fromJson(payload, NetResultInfo.class);
			// Result 0 means the service started: the animation plays for 2200 ms, the question
			// list is told to refresh, and the summary is fetched again to pick up the new state.
			if (hurryInfo.getResult() == 0) {
				isHurryUp = true;
				anmiDalog.show(getSupportFragmentManager(), "anim");
				handler.sendEmptyMessageDelayed(QJD_ANMI_HIDE, 2200);
				application.setMyQuestionNeedRefresh(true);
				Utils.showToast(activity, R.string.request_vip_success);
				requestAnswers(requestTimeStamp);
			}else{
				Utils.showToast(activity, R.string.request_vip_failed);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Parses a summary payload, refreshes the header, vote state and VIP button, builds the
	 * fragment bundles, and always schedules the next poll 2000 ms later.
	 */
	private void setDetailsInfo(String payload, boolean useCache){
		ResponseInfo resultInfo = gson.fromJson(payload, ResponseInfo.class);
		if(resultInfo.payload == null){
			return;
		}
		// subjectId 100 is read from index 10 of Utils.subjects; any other id indexes the arrays
		// directly. A server grade or subject that differs from the one held here marks the
		// question list for refresh.
		if ((!StringUtils.isEmpty(grade) && !grade.equalsIgnoreCase(Utils.grades[resultInfo.payload.problem.gradeId])) ||
				(!StringUtils.isEmpty(subject) && !subject.equalsIgnoreCase(Utils.subjects[(resultInfo.payload.problem.subjectId==100?10:resultInfo.payload.problem.subjectId)]))) {
			application.setMyQuestionNeedRefresh(true);
		}
		// A cached payload that disagrees with the intent's grade or subject is not rendered; the
		// page waits for the network copy, which always passes since useCache is false.
		if (((!StringUtils.isEmpty(grade) && !grade.equalsIgnoreCase(Utils.grades[resultInfo.payload.problem.gradeId])) ||
				(!StringUtils.isEmpty(subject) && !subject.equalsIgnoreCase(Utils.subjects[(resultInfo.payload.problem.subjectId==100?10:resultInfo.payload.problem.subjectId)]))) && useCache) {
			return;
		}else{
			// From here on the server values overwrite grade, subject, vote, status, hurry-up,
			// image and comment, so later checks use the server's view.
			requestTimeStamp = resultInfo.payload.problem.updateTime;
			grade = Utils.grades[resultInfo.payload.problem.gradeId];
			subject = Utils.subjects[(resultInfo.payload.problem.subjectId==100?10:resultInfo.payload.problem.subjectId)];
			tv_subject.setText(Utils.subjectToZh(activity,grade, subject));
			voteOpt = resultInfo.payload.problem.voteId;
			setZanStatus();
			// statusId 1 keeps the page in waiting mode; any other status lets showResultLayout
			// run below.
			showSearching = (resultInfo.payload.problem.statusId == 1);
			isHurryUp = resultInfo.payload.problem.hurryup;
			imgUrl = resultInfo.payload.problem.imageUrl;
			ImageLoader.getInstance().displayImage(imgUrl, question_img);
			ratingBar.setRating(resultInfo.payload.problem.hard);
			my_question_details_vip_btn
			.setCompoundDrawables(
					(isHurryUp) ? vip_disable_drawable : vip_drawable,
							null, null, null);
			my_question_details_vip_btn
			.setTextColor((isHurryUp) ? getResources().getColor(
					R.color.find_title) : getResources().getColor(
							R.color.nav_switcher_text_selected));
			my_question_details_vip_btn
			.setText((isHurryUp) ? R.string.vip_jxz : R.string.vip_service);
			
			tv_time.setText(Utils.millisToDate(resultInfo.payload.problem.createTime));
			comment = resultInfo.payload.problem.comment;
			commenttime = resultInfo.payload.problem.commentTime;
			
			List<SearchResultInfo> searchResults = resultInfo.payload.searchresult;
			List<HumanResultInfo> humanResults = resultInfo.payload.messagelist;
			Bundle searchResultBundle = new Bundle();
			Bundle humanResultBundle = new Bundle();
			Bundle searchBundle = new Bundle();
			// Grade code for the search fragment: "senior" gives 3, "primary" gives 1, and
			// anything else gives 2.
			searchBundle.putInt("grade", grade.equalsIgnoreCase("senior") ? 3 : (grade.equalsIgnoreCase("primary") ? 1 : 2));
			searchBundle.putString("subject", subject);
			searchResultBundle.putBundle("searchBundle", searchBundle);
			
			humanResultBundle.putString("xiaobianname", resultInfo.payload.problem.adminName);
			
			// tishiType tells the search fragment which state to show: 801 when there are no
			// results, 800 with the results as JSON.
			if (ListUtils.isEmpty(searchResults)) {
				searchResultBundle.putInt("tishiType", 801);
			}else{
				searchResultBundle.putInt("tishiType", 800);
				searchResultBundle.putString("searchResults", gson.toJson(searchResults));
			}
			
			// With no human messages the code depends on state, checked in order: hurry-up with an
			// empty adminId gives 903, hurry-up with one gives 904, statusId 3 gives 902, statusId
			// 4 gives 905, and anything else gives 901.
			if (ListUtils.isEmpty(humanResults)) {
				if (isHurryUp) {
					if(StringUtils.isEmpty(resultInfo.payload.problem.adminId)){
						humanResultBundle.putInt("tishiType", 903);
					}else{
						humanResultBundle.putInt("tishiType", 904);
					}
				}else if (resultInfo.payload.problem.statusId == 3) {
					humanResultBundle.putInt("tishiType", 902);
				} else if(resultInfo.payload.problem.statusId == 4){
					humanResultBundle.putInt("tishiType", 905);
				} else{
					humanResultBundle.putInt("tishiType", 901);
				}
				if(application.isRemoveQJDB()){
					human_result.setVisibility(View.GONE);
				}
			} else {
				humanResultBundle.putInt("tishiType", 900);
				if (humanResults != null && humanResults.size() > 0) {
					ArrayList<MyQuestionAskMoreInfo> humanResultList = new ArrayList<MyQuestionAskMoreInfo>();
					// Asks and answers are numbered separately: askagain, answer, askagain gives
					// ask+numChars[0], solve+numChars[0], ask+numChars[1].
					int i = 0;
					int j = 0;
					for (HumanResultInfo item : humanResults) {
						MyQuestionAskMoreInfo info = new MyQuestionAskMoreInfo();
						info.ask = item.type.equalsIgnoreCase("askagain") ? true
								: false;
						info.sender = (!StringUtils.isEmpty(item.senderNickName)) ? item.senderNickName
								: item.senderName;
						info.senderId = item.senderId;
						info.content = item.content;
						info.urls = item.images;
						// singleImage is true when images is null or holds at most one entry, and
						// false for two or more.
						info.singleImage = (item.images != null && item.images.size() > 1) ? false
								: true;
						if (item.images == null) {
							info.singleImage = true;
						}

						if (info.ask) {
							info.title = getString(R.string.myquestion_ask)
									+ Utils.numChars[i];
							i++;
						} else {
							info.title = getString(R.string.myquestion_solve)
									+ Utils.numChars[j];
							j++;
						}
						info.audioseconds = item.audioDuration;
						info.voice = item.audioUrl;
						humanResultList.add(info);
					}
					humanResultBundle.putString("humanResultList",
							gson.toJson(humanResultList));
					// An attached fragment cannot take new arguments, so the list reaches it
					// through EventBus instead.
					if(humanFragment.isAdded()){
						EventBus.getDefault().post(
								new EventMyQuestionGetHumanResult(humanResultBundle));
					}
				}
			}
			humanResultBundle.putString("problemid", problemid);
			if(showSearchResult(subject, grade)){
				humanResultBundle.putBoolean("isOthers", true);
			}
			// Before attachment the bundle goes in as arguments; afterwards the human fragment is
			// refreshed by event for every pushType except 101.
			if (!humanFragment.isAdded()) {
				humanFragment.setArguments(humanResultBundle);
			} else {
				if(pushType != 101){
					EventBus.getDefault().post(
							new EventMyQuestionGetHumanResult(humanResultBundle));
				}
			}
			// The search fragment is refreshed after attachment only for pushType 101, so ordinary
			// polls leave its content alone.
			if (!searchFragment.isAdded()) {
				searchFragment.setArguments(searchResultBundle);
			} else {
				if(pushType == 101){
					EventBus.getDefault().post(
							new EventMyQuestionGetSearchResult(searchResultBundle));
				}
			}
			// Both branches keep polling every 2000 ms; the result layout is shown once solving
			// has finished or the question is in the human-only group.
			if(!showSearching || showSearchResult(subject, grade)){
				showResultLayout();
				handler.sendEmptyMessageDelayed(RETRY_REQUEST_QUESTION_ANSWER, 2000);
			}else{
				//还在自动结题中
				handler.sendEmptyMessageDelayed(RETRY_REQUEST_QUESTION_ANSWER, 2000);
			}
		}
	}
	
	/**
	 * Builds the dialog from the fetched book list and this problem's id, type, grade and subject,
	 * and keeps a reference so onResume can close it.
	 */
	private void showFavoriteBookDialog(ResponseFavoriteBooksInfo favoritesResultInfo) {
		favoriteDialog = new FavoritDialogFragment(
				false,
				null,
				application.getUserToken(),
				favoritesResultInfo.payload,
				problemid,
				"problem",
				grade,
				subject);
		favoriteDialog.show(getSupportFragmentManager(),
				"result details activity");
	}
	

	/**
	 * Re-sends the request that matches the failed code; a vote is repeated only when voteOpt
	 * still holds 2 or 3. Hurry-up is not repeated here.
	 */
	@Override
	public void repeatRequest(int requestCode) {
		switch (requestCode) {
		case REQUEST_ANSWER:
			requestAnswers(0);
			break;
		case REQUEST_VOTE:
			if (voteOpt == 2) {
				voteOpt("good");
			} else if (voteOpt == 3) {
				voteOpt("bad");
			}
			break;
		case REQUEST_FAVORITE_BOOKS:
			requestFavoriteBooks();
			break;
		}
	}

	/**
	 * Closes a visible loading dialog before the login flow takes over.
	 */
	@Override
	public void beforeLogin() {
		if (loadingdialog != null && loadingdialog.isVisible()) {
			loadingdialog.dismiss();
		}
	}
	
	/**
	 * Unregisters from EventBus and drops any pending poll, so that no callback reaches the
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		handler.removeMessages(RETRY_REQUEST_QUESTION_ANSWER);
	}
	
	/**
	 * Dialog codes: 88 confirms hurry-up (skipped if already running), 999 opens the coin page,
	 * 888 and 889 open the store with type 0 and type 1.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if(requestCode == 88){
			if(!isHurryUp){
			  setHurryUpRequest();
			}
		}else if(requestCode == 999){
			Intent intent = new Intent(activity, CoinActivity.class);
			startActivity(intent);
		}else if(requestCode == 888){
			Intent intent = new Intent(activity, StoreActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
		}else if(requestCode == 889){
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
	 * Gson targets whose field names must match the JSON keys: the summary response, then its
	 * problem, search results and message list.
	 */
	class ResponseInfo {
		int						result;
		String					message;
		MyQuestionAnswerInfo	payload;
	}

	class MyQuestionAnswerInfo {
		ProblemItemNew				problem;
		List<SearchResultInfo>		searchresult;
		List<HumanResultInfo>		messagelist;
	}
	
	/**
	 * JSON body for the favourite-books request.
	 */
	class RequestFavoriteBooksInfo{
		String usertoken;
		String id;
		String type;
		String subject;
		String grade;
	}
	
	/**
	 * Favourite-books response; payload is handed to FavoritDialogFragment as it stands.
	 */
	class ResponseFavoriteBooksInfo{
		int result;
		String message;
		List<JsonExerciseBookForAddExercise> payload;
	}

	/**
	 * JSON body for the vote request; vote holds "good" or "bad".
	 */
	class VoteRequestInfo {
		String	usertoken;
		String	problemid;
		String vote;
	}

	class RequestInfo {
		String	usertoken;
		String	problemid;
	}
	
	class HurryUpRequest{
		String usertoken;
		String problemid;
	}
	
	/**
	 * Guide positions are taken here because views have their size and screen position only after
	 * layout; the highlight frames the vote row.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int view_width = my_question_zan_cai_layout.getWidth();
		int view_height = my_question_zan_cai_layout.getHeight();
		int[] location = new int[2];
		my_question_zan_cai_layout.getLocationOnScreen(location);
		int view_x = location[0];
		int view_y = location[1];
		// The popup is built on the first focus change only, so the show condition below is
		// checked once per activity instance.
		if (popup_zan_cai_layout == null) {
			CustomGuideLayout layout = new CustomGuideLayout(activity);
			layout.setCenter(view_x, view_y, view_width, view_height,R.drawable.my_question_details_guide_1);
			layout.setLayoutParams(new android.view.ViewGroup.LayoutParams(
					screenWidth, screenHeight));
			popup_zan_cai_layout = new PopupWindow(activity);
			popup_zan_cai_layout.setBackgroundDrawable(new ColorDrawable( getResources().getColor(android.R.color.transparent)));
			popup_zan_cai_layout.setWidth(LayoutParams.FILL_PARENT);
			popup_zan_cai_layout.setHeight(LayoutParams.FILL_PARENT);
			popup_zan_cai_layout.setTouchable(true);
			popup_zan_cai_layout.setOutsideTouchable(true);
			popup_zan_cai_layout.setContentView(layout);
			// Tapping the guide turns it off for good through the application flag, then chains to
			// the more-button guide.
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					application.setShowQuestionDetailsGuide(false);
					popup_zan_cai_layout.dismiss();
					showMoreGuide();
				}
			});
			// Shown only when not waiting, the user has not dismissed the guide before, and it has
			// not already appeared here.
			if(!showSearching && application.showQuestionDetailsGuide() && !guideShow){
				guideShow = true;
				popup_zan_cai_layout.showAtLocation(my_question_zan_cai_layout, Gravity.NO_GRAVITY, 0, 0);
			}
		}
	}
	
	/**
	 * Full-screen guide highlighting the VIP button, framed 5 px above and below the button; a tap
	 * closes it and shows the more-button guide.
	 */
	private void showVIPGuide(){
		int view_width = my_question_details_vip_btn.getWidth();
		int view_height = my_question_details_vip_btn.getHeight();
		int[] location = new int[2];
		my_question_details_vip_btn.getLocationOnScreen(location);
		int view_x = location[0];
		int view_y = location[1];
		CustomGuideLayout layout = new CustomGuideLayout(activity);
		layout.setCenter(view_x, view_y - 5, view_width, view_height + 10,R.drawable.my_question_details_guide_2);
		layout.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				screenWidth, screenHeight));
		popup_vip_guide = new PopupWindow(activity);
		popup_vip_guide.setBackgroundDrawable(new ColorDrawable( getResources().getColor(android.R.color.transparent)));
		popup_vip_guide.setWidth(LayoutParams.FILL_PARENT);
		popup_vip_guide.setHeight(LayoutParams.FILL_PARENT);
		popup_vip_guide.setTouchable(true);
		popup_vip_guide.setOutsideTouchable(true);
		popup_vip_guide.setContentView(layout);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_vip_guide.dismiss();
				showMoreGuide();
			}
		});
		popup_vip_guide.showAtLocation(my_question_details_vip_btn, Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * Last guide in the chain: the frame around the more button is widened by 10 px on each side
	 * and 5 px vertically, and a tap only closes it.
	 */
	private void showMoreGuide(){
		int view_width = btn_more.getWidth();
		int view_height = btn_more.getHeight();
		int[] location = new int[2];
		btn_more.getLocationOnScreen(location);
		int view_x = location[0];
		int view_y = location[1];
		CustomGuideLayout layout = new CustomGuideLayout(activity);
		layout.setCenter(view_x - 10, view_y - 5, view_width + 20, view_height + 10,R.drawable.my_question_details_guide_3);
		layout.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				screenWidth, screenHeight));
		popup_more_guide = new PopupWindow(activity);
		popup_more_guide.setBackgroundDrawable(new ColorDrawable( getResources().getColor(android.R.color.transparent)));
		popup_more_guide.setWidth(LayoutParams.FILL_PARENT);
		popup_more_guide.setHeight(LayoutParams.FILL_PARENT);
		popup_more_guide.setTouchable(true);
		popup_more_guide.setOutsideTouchable(true);
		popup_more_guide.setContentView(layout);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_more_guide.dismiss();
			}
		});
		popup_more_guide.showAtLocation(btn_more, Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * Stops polling and cancels requests tagged with this activity, so that no response arrives
	 * while the activity is hidden; onResume restarts polling.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(RETRY_REQUEST_QUESTION_ANSWER);
		RequestManager.cancelAllRequests(this);
	}
	
	/**
	 * True for primary grade with any subject except math, and for the "others" subject outside
	 * primary; e.g. primary/math gives false, senior/others gives true, senior/math gives false.
	 */
	private boolean showSearchResult(String subject, String grade){
		return (!grade.equalsIgnoreCase("primary") || !subject.equalsIgnoreCase("math"))
				&& (subject.equalsIgnoreCase("others") || grade.equalsIgnoreCase("primary"));
	}
	
	/**
	 * Loads the customer profile once on create, through its own listener rather than response().
	 */
	private void requestUserInfo() {
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				"http://appapi.example:8080/userservicev1/api/customer/getCustomerInfo" + "?token="
						+ application.getUserToken(), null,
				ruiResponseListener(), errorListener()) {
		};
		executeRequest(request);
	}
	
	/**
	 * On result 0, stores the profile and checks purchases for a package close to expiry, offering
	 * a store visit once while hasPackageAlreadyTishi is false.
	 */
	protected Response.Listener<JSONObject> ruiResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(response != null){
					String payload = response.toString();
					if(!StringUtils.isEmpty(payload)){
						Gson gson = new Gson();
						NewNetResponseSingle<CustomerInfoItem> userInfo = gson.fromJson(payload, new TypeToken<NewNetResponseSingle<CustomerInfoItem>>(){}.getType());
						if(userInfo.getResult() == 0){
							application.setUserInfo(userInfo.getPayload());
							List<Purchases> purchases = userInfo.getPayload().getPurchases();
							boolean vip = false;
							boolean ctb = false;
							if(!ListUtils.isEmpty(purchases)){
								// 432000000 ms is 5 × 24 × 3600 × 1000; with Math.abs, an expiry
								// up to five days in the past also counts.
								for(Purchases item : purchases){
									// within five days of the expiry date
									if(Math.abs(item.getDateThru() - System.currentTimeMillis()) <= 432000000L){
										if(item.getType().equalsIgnoreCase("V")){
											vip = true;
										}
										if(item.getType().equalsIgnoreCase("C")){
											ctb = true;
										}
									}
								}
								// The "C" package message wins over the "V" one when both are near
								// expiry, and the prompt time is recorded so the check can hold
								// back later prompts.
								if(!application.hasPackageAlreadyTishi()){
									if(ctb){
										SimpleDialogFragment.createBuilder(activity, getSupportFragmentManager())
										.setMessage(getString(R.string.tc_timeover_soon_ctb)).setPositiveButtonText(R.string.goto_store)
										.setNegativeButtonText(R.string.iknow).setRequestCode(889).show();
										application.setPackageTishiTime(System.currentTimeMillis());
									}else if(vip){
										SimpleDialogFragment.createBuilder(activity, getSupportFragmentManager())
										.setMessage(getString(R.string.tc_timeover_soon_vip)).setPositiveButtonText(R.string.goto_store)
										.setNegativeButtonText(R.string.iknow).setRequestCode(888).show();
										application.setPackageTishiTime(System.currentTimeMillis());
									}
								}
							}
						}
					}
				}
				
			}
		};
	}

}
