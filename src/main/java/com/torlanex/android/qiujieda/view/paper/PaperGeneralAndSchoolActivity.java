/*
 * Lists exam papers of one kind (general, school or contest, picked by the "getposition" intent
 * extra) for a chosen grade and subject, and pages through them with pull-to-refresh. The grade
 * spinner switches between the url_js and url_hs hosts and the subject list, while the subject
 * spinner resets the filters and loads page one. A slide-in range panel edits a working copy of
 * the exam-type checkboxes, and confirming turns them into the examtypelist and contest fields of
 * the POST body. Each request goes out through requestPapers, and its JSON answer comes back to
 * response(), which replaces or extends the shared papersList depending on refresh_mode.
 */
package com.torlanex.android.qiujieda.view.paper;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.PaperGeneralAndSchoolAdapter;
import com.torlanex.android.qiujieda.adapter.PaperRangeAdapter;
import com.torlanex.android.qiujieda.adapter.SpinnerAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.PaperItem;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PaperGeneralAndSchoolActivity extends VolleyBaseFragmentActivity
		implements OnRefreshListener<ListView>, OnClickListener {

	private ImageButton btn_back;
	private TextView title;
	private Spinner spinner_grade, spinner_subject;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout paper_gs_no_data;
	private ImageView btn_range, btn_range_select;
	private ImageButton btn_range_view_hide;
	private RelativeLayout range_layout;
	private ListView range_listview;
	private PaperRangeAdapter rangeAdapter;
	/**
	 * rangeSelect holds the confirmed range checkboxes and rangeTemp the ones being edited in the
	 * panel; index 0 is the "select all" row, and both arrays are sized from
	 * rangeAdapter.getCount(), so they stay null for contest papers (paperType 4).
	 */
	private boolean[] rangeSelect, rangeTemp;
	/**
	 * Grade and subject handed to PaperDetailsActivity with every tapped paper, kept in step by
	 * both spinner listeners.
	 */
	private Bundle searchRange;

	private SpinnerAdapter gradeAdapter, subjectAdapter;
	private String[] gradeArray, subjectArray, titles;
	/**
	 * Only 2 or 3; the grade spinner position is this value minus 2.
	 */
	private int currentGrade = 2;
	/**
	 * 1-based index into Utils.subjects, equal to the subject spinner position plus one.
	 */
	private int currentSubject = 1;

	private PaperGeneralAndSchoolAdapter adapter;
	private List<PaperItem> papersList;
	private final static int REQUEST_PAPER_DATA = 8991;
	private final static int REFRESH_MODE_DOWN = 1100;
	private final static int REFRESH_MODE_UP = 1101;

	/**
	 * DOWN replaces the list and shows the loading dialog, while UP appends the next page without
	 * the dialog.
	 */
	private int refresh_mode = REFRESH_MODE_DOWN;
	/**
	 * Set when a page comes back shorter than pageSize, so a later pull from the bottom loads
	 * nothing.
	 */
	private boolean load_all = false;

	private int pageNum = 1;
	private int pageSize = 30;
	private String subject = "math";
	private boolean contest = true;
	/**
	 * {"all"} means no exam-type filter; the range panel's confirm button rebuilds it.
	 */
	private String[] examtypelist = { "all" };

	private LoadingDialogFragment loadingdialog;
	
	/**
	 * isRangeShow tracks whether the panel has been asked to show, and hideAniming blocks a second
	 * hide while the hide animation is running.
	 */
	private boolean isRangeShow = false;
	private boolean hideAniming = false;
	
	/**
	 * Only response type 8989 is handled: it ends the pull animation and dismisses the loading
	 * dialog if it is showing.
	 */
	public void onEventMainThread(EventVolleyResponse event) {
		switch (event.getResponseType()) {
		case 8989:
			mPullRefreshListView.onRefreshComplete();
			if (loadingdialog != null && loadingdialog.isAdded()) {
				loadingdialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_paper_general_and_school);

		initViews();

		// A user grade type of 3 opens on grade 3; anything else falls back to 2.
		if (application.getUserGradeType() == 3) {
			currentGrade = 3;
		} else {
			currentGrade = 2;
		}
		grade = currentGrade;
		gradeArray = getResources().getStringArray(R.array.grade_array);
		subjectArray = getResources().getStringArray(R.array.subject_array);
		titles = getResources().getStringArray(R.array.findfragment_paper_title);

		searchRange = new Bundle();
		searchRange.putInt("grade", currentGrade);
		searchRange.putString("subject", Utils.subjects[currentSubject]);

		// 2, 3 and 4 each pick a pair of endpoints; titles[paperType] gives the title, so the
		// title array must have at least paperType + 1 entries.
		paperType = getIntent().getIntExtra("getposition", 2);
		if (paperType == 2) {
			url_js = "http://www.papers.example/apiv4/paper/general.json";
			url_hs = "http://gz.papers.example/apiv4/paper/general.json";
		} else if (paperType == 3) {
			url_js = "http://www.papers.example/apiv4/paper/school.json";
			url_hs = "http://gz.papers.example/apiv4/paper/school.json";
		} else if (paperType == 4) {
			url_js = "http://www.papers.example/apiv4/paper/contest.json";
			url_hs = "http://gz.papers.example/apiv4/paper/contest.json";
			// Contest papers have no range filter, so the button that opens the panel is hidden.
			btn_range.setVisibility(View.GONE);
		}
		// url_js is used until the grade spinner selects position 1.
		url = url_js;
		title.setText(titles[paperType]);

		papersList = new ArrayList<PaperItem>();
		adapter = new PaperGeneralAndSchoolAdapter(activity, papersList);

		// 设置下拉刷新模式：可以上拉刷新，也可以下拉刷新
		mPullRefreshListView.setMode(Mode.BOTH);

		// 设置刷新提示语
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setPullLabel(getString(R.string.pull_down_load));
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.pull_up_load));
		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading));
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
				getString(R.string.release_to_load));
		// 设置刷新操作监听
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(adapter);

		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity,
						PaperDetailsActivity.class);
				intent.putExtra("searchrange", searchRange);
				// The position is reduced by one to skip the pull-to-refresh list's header row.
				intent.putExtra("id", papersList.get(position - 1).id);
				startActivity(intent);
			}
		});

		initSpinners();
		
		// The range adapter and its checkbox arrays exist only for paper types other than 4; every
		// later use of rangeAdapter is guarded by the same test.
		if(paperType!=4){
			rangeAdapter = new PaperRangeAdapter(grade, paperType, activity);
			rangeTemp = new boolean[rangeAdapter.getCount()];
			rangeSelect = new boolean[rangeAdapter.getCount()];
			
			range_listview.setAdapter(rangeAdapter);
		}
		btn_range.setOnClickListener(this);
		btn_range_select.setOnClickListener(this);
		btn_range_view_hide.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
		// Hides the range panel when the activity leaves the foreground.
		showRange(false);
	}

	private void initViews() {

		btn_back = (ImageButton) findViewById(R.id.paper_gs_btn_back);
		title = (TextView) findViewById(R.id.paper_gs_title);
		spinner_grade = (Spinner) findViewById(R.id.paper_gs_spinner_grade);
		spinner_subject = (Spinner) findViewById(R.id.paper_gs_spinner_subject);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.paper_gs_listview);

		btn_range = (ImageView) findViewById(R.id.paper_gs_range);
		btn_range.setOnClickListener(this);
		range_layout = (RelativeLayout) findViewById(R.id.paper_gs_range_layout);
		btn_range_select = (ImageView) findViewById(R.id.paper_gs_range_select);
		paper_gs_no_data = (LinearLayout) findViewById(R.id.paper_gs_no_data);
		range_listview = (ListView) findViewById(R.id.paper_gs_range_listview);
		btn_range_view_hide = (ImageButton) findViewById(R.id.paper_gs_range_view_hide_btn);
		
		// Both animations are loaded once and reused; their listeners disable the range buttons
		// while they run, so taps cannot start a second animation.
		slideShow = AnimationUtils.loadAnimation(activity, R.anim.slide_from_right_to_left);
		slideShow.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				range_layout.setVisibility(View.VISIBLE);
				// Each opening starts from the confirmed choices, so edits made without confirming
				// are discarded.
				rangeTemp = rangeSelect.clone();
				rangeAdapter.refresh(rangeTemp);
				btn_range.setClickable(false);
				btn_range_select.setClickable(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				btn_range.setClickable(true);
				btn_range_select.setClickable(true);
				btn_range_view_hide.setClickable(true);
			}
		});
		slideHide = AnimationUtils.loadAnimation(activity, R.anim.slide_from_left_to_right);
		slideHide.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// While hiding, all three panel buttons stay disabled; btn_range_view_hide is
				// re-enabled by the next show animation, not here.
				hideAniming = true;
				btn_range.setClickable(false);
				btn_range_select.setClickable(false);
				btn_range_view_hide.setClickable(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				hideAniming = false;
				range_layout.setVisibility(View.GONE);
				btn_range.setClickable(true);
				btn_range_select.setClickable(true);
			}
		});

		btn_back.setOnClickListener(this);
		btn_range_select.setOnClickListener(this);
		btn_range_view_hide.setOnClickListener(this);

		range_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Tapping row 0 sets every other row to its new value; the row-0 state is then
				// recomputed from the rest.
				rangeTemp[position] = !rangeTemp[position];
				
				if(position == 0) {
					if(rangeTemp[position]) {
						for(int i=1; i<rangeTemp.length; i++) {
							rangeTemp[i] = true;
						}
					}else {
						for(int i=1; i<rangeTemp.length; i++) {
							rangeTemp[i] = false;
						}
					}
				}
				
				// For example, [F,T,T,F] with row 3 tapped becomes [F,T,T,T], every row from 1 is
				// true, so row 0 turns true as well.
				boolean selectall = true;
				for(int i=1; i<rangeTemp.length; i++) {
					if(!rangeTemp[i]) {
						selectall = false;
					}
				}
				rangeTemp[0] = selectall;
				rangeAdapter.refresh(rangeTemp);
			}
		});

		loadingdialog = LoadingDialogFragment.newInstance(0, false);

	}

	/**
	 * True if any row of the working copy differs from the confirmed choices; a panel closed with
	 * the same choices sends no new request.
	 */
	private boolean isRangeNeedRefresh() {
		boolean needrefresh = false;
		for(int i=0; i<rangeTemp.length; i++){
			if(rangeSelect[i]!=rangeTemp[i]){
				needrefresh = true;
			}
		}
		return needrefresh;
	}
	
	private void initSpinners() {
		gradeAdapter = new SpinnerAdapter(activity, gradeArray);
		spinner_grade.setAdapter(gradeAdapter);
		// Grade 2 maps to position 0 and grade 3 to position 1.
		spinner_grade.setSelection(currentGrade-2);
		spinner_grade.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// 改变科目
				if (position == 1) {
					// Each grade swaps in its own subject list and endpoint; grade here drives the
					// range adapter's items, while currentGrade is set below.
					subjectArray = getResources().getStringArray(
							R.array.subject_hs_array);
					subjectAdapter = new SpinnerAdapter(activity, subjectArray);
					spinner_subject.setAdapter(subjectAdapter);
					url = url_hs;
					grade = 3;
				} else {
					subjectArray = getResources().getStringArray(
							R.array.subject_array);
					subjectAdapter = new SpinnerAdapter(activity, subjectArray);
					spinner_subject.setAdapter(subjectAdapter);
					url = url_js;
					grade = 2;
				}
				if(paperType!=4){
					// The range row labels depend on grade, so they are reloaded on each grade
					// change.
					rangeAdapter.setListItems(grade);
				}

				pageNum = 1;
				currentGrade = position + 2;
				// With grade 3 a subject index above 4 is reset to 1 before it is reselected.
				if (currentGrade == 3 && currentSubject > 4) {
					currentSubject = 1;
				}
				// This listener sends no request itself; loading relies on the subject spinner
				// reporting its selection.
				spinner_subject.setSelection(currentSubject - 1);
				searchRange.putInt("grade", currentGrade);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		subjectAdapter = new SpinnerAdapter(activity, subjectArray);
		spinner_subject.setAdapter(subjectAdapter);
		spinner_subject.setSelection(currentSubject - 1, true);
		spinner_subject.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A subject change clears both checkbox arrays, so all range rows start unchecked.
				if(paperType!=4){
					//科目变化的时候筛选框重置
					rangeTemp = new boolean[rangeAdapter.getCount()];
					rangeSelect = new boolean[rangeAdapter.getCount()];
					rangeAdapter.refresh(rangeTemp);
				}
				
				//恢复默认筛选条件
				contest = true;
				examtypelist = new String[]{"all"};
				title.setText(titles[paperType]);
				btn_range.setImageResource(R.drawable.search_question_results_btn_range_selector);
				
				//设置筛选条件的subject
				currentSubject = position + 1;
				subject = Utils.subjects[currentSubject];
				searchRange.putString("subject", subject);
				
				// The list is emptied before the request, so old papers do not stay visible while
				// the new subject loads.
				papersList.clear();
				adapter.refresh(papersList);
				pageNum = 1;
				
				requestPapers();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling the header reloads page 1; pulling the footer asks for pageNum + 1 unless the
		// last page has already arrived, in which case footer pulling is switched off.
		if (mPullRefreshListView.isHeaderShown()) {
			refresh_mode = REFRESH_MODE_DOWN;
			pageNum = 1;
			requestPapers();
		} else if (mPullRefreshListView.isFooterShown()) {
			if (load_all) {
				mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			} else {
				refresh_mode = REFRESH_MODE_UP;
				pageNum++;
				requestPapers();
			}
		}
	}

	private void requestPapers() {

		// The dialog is shown only for full reloads, and the isAdded check keeps it from being
		// shown twice.
		if (refresh_mode == REFRESH_MODE_DOWN) {
			if (!loadingdialog.isAdded()) {
				loadingdialog.show(getSupportFragmentManager(),
						"get general and school papers");
			}
		}

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
				null, responseListener(REQUEST_PAPER_DATA), errorListener()) {
			// The body is built when Volley sends the request, so it reads the paging and filter
			// fields as they stand then.
			@Override
			public byte[] getBody() {

				Gson gson = new Gson();
				RequestInfo info = new RequestInfo();
				
				info.pagenum = pageNum;
				info.pagesize = pageSize;
				info.subject = subject;
				
				// Only general and school papers send a filter; contest papers send just page,
				// size and subject.
				if (paperType == 2 || paperType == 3) {
					Filter filter = new Filter();
					// General papers always send contest false, whatever the panel chose.
					filter.contest = (paperType == 2 ? false : contest);
					filter.examtypelist = examtypelist;
					info.filter = filter;
				}
				String payload = gson.toJson(info);
				
				// If UTF-8 encoding fails, the body stays null.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paper_gs_btn_back:
			finish();
			break;
		case R.id.paper_gs_range:
			// The panel buttons make the back button clickable before the panel is shown or
			// hidden.
			btn_back.setClickable(true);
			showRange(true);
			break;
		case R.id.paper_gs_range_select:
			btn_back.setClickable(true);
			showRange(false);
			//筛选新条件与上个条件相比有变化时，才进行下拉刷新网络请求
			if (isRangeNeedRefresh()) {
				for(int i=0; i<rangeTemp.length; i++){
					rangeSelect[i] = rangeTemp[i];
				}

				// With row 0 checked, all filters are dropped; otherwise each checked row becomes
				// one exam-type string.
				if (rangeSelect[0]==true) {
					examtypelist = new String[]{"all"};
					contest = true;
				}else {
					List<String> typeList = new ArrayList<String>();
					//往examtypelist里添加考试范围，contest另外判断
					if (paperType==2) {
						// For general papers row 1 maps to a grade-dependent end-of-stage type,
						// and rows from 2 map to Utils.examtypelist at the same index.
						if(rangeSelect[1]==true){
							typeList.add((currentGrade==3)?"seniorend":"juniorend");
						}
						for(int i=2; i<rangeSelect.length; i++){
							if(rangeSelect[i]==true){
								typeList.add(Utils.examtypelist[i]);
							}
						}
					}else if(paperType==3){
						// For school papers the last row is the contest flag, so rows 1 to
						// length-2 map to Utils.examtypelist[i+1]; for example, with five rows and
						// rows 1 and 4 checked, the types are [Utils.examtypelist[2]] and contest
						// is true.
						for(int i=1; i<rangeSelect.length-1; i++){
							if(rangeSelect[i]==true){
								typeList.add(Utils.examtypelist[i+1]);
							}
						}
					}
					//如果typeList的长度是0，意味着列表中没有选择任何项，这时候要判断contest，选择任意一项都有这个0处理
					if (typeList.size() == 0) {
						examtypelist = new String[]{"all"};
					}else {
						examtypelist = typeList.toArray(new String[typeList.size()]);
					}
					
					// For paper type 3, the last row alone sets contest; a contest-only choice
					// sends a single empty exam type instead of "all".
					if (paperType!=2) {
						contest = rangeSelect[rangeSelect.length-1];
						if (contest == true && typeList.size() == 0) {
							examtypelist = new String[]{""};
						}
					}
					
					// The range button shows its highlighted icon whenever any filter other than
					// "all" is in force.
					if (examtypelist[0].equalsIgnoreCase("all")) {
						btn_range.setImageResource(R.drawable.search_question_results_btn_range_selector);
					} else {
						btn_range.setImageResource(R.drawable.btn_screening_selected_range_19x19);
					}
				}
				
				pageNum = 1;
				refresh_mode = REFRESH_MODE_DOWN;
				requestPapers();
			}
			break;
		case R.id.paper_gs_range_view_hide_btn:
			btn_back.setClickable(true);
			showRange(false);
			break;

		}

	}

	@Override
	public void response(String payload, int requestCode) {
		if (loadingdialog != null && loadingdialog.isAdded()) {
			loadingdialog.dismiss();
		}

		switch (requestCode) {
		case REQUEST_PAPER_DATA:
			Gson gson = new Gson();
			ResponseInfo resultInfo = gson.fromJson(payload.toString(),
					new TypeToken<ResponseInfo>() {
					}.getType());

			mPullRefreshListView.onRefreshComplete();
			//下拉刷新和上拉刷新可以用最新的list，也可以把新的带入老的中
			List<PaperItem> resultList = new ArrayList<PaperItem>();
			resultList = resultInfo.payload;

			// An empty page only turns off the footer pull and leaves load_all as it was; a short
			// page marks the end; a full page keeps both directions on.
			if (resultList.size() <= 0) {
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			} else if (resultList.size() < pageSize) {
				load_all = true;
				paper_gs_no_data.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			} else {
				load_all = false;
				paper_gs_no_data.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setMode(Mode.BOTH);
			}

			// A reload takes the new page as the whole list and scrolls to the top, while a footer
			// load appends to the current list.
			if (refresh_mode == REFRESH_MODE_DOWN) {
				papersList.clear();
				papersList = resultList;
				adapter.refresh(papersList);
				mPullRefreshListView.getRefreshableView().smoothScrollToPosition(0);
			} else {
				papersList.addAll(resultList);
				adapter.refresh(papersList);
			}
			// The no-data view shows only when the resulting list is empty, so an empty footer
			// page keeps the loaded papers on screen.
			if (papersList.size() <= 0) {
				paper_gs_no_data.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			}
			break;
		default:
			break;

		}

	}

	@Override
	public void repeatRequest(int requestCode) {

	}

	@Override
	public void beforeLogin() {

	}

	/**
	 * url is the endpoint in use, copied from url_js or url_hs by the grade spinner; grade is what
	 * the range adapter is built for.
	 */
	private String url, url_js, url_hs;
	private int grade, paperType;

	/**
	 * Gson writes these field names as the JSON keys of the request body.
	 */
	class RequestInfo {
		Filter filter;
		int pagenum, pagesize;
		String subject;

	}

	/**
	 * Gson reads the server reply into this shape; only payload is used.
	 */
	class ResponseInfo {
		int result;
		String message;
		List<PaperItem> payload;
	}

	class Filter {
		boolean contest;
		String[] examtypelist;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);

	}

	public boolean isRangeShow() {
		return isRangeShow;
	}
	
	private Animation slideShow, slideHide;

	/**
	 * Starts an animation only when the requested state differs from the current one, so repeated
	 * calls do nothing.
	 */
	private void showRange(boolean show) {
		if (show) {
			if (!isRangeShow) {
				isRangeShow = true;
				range_layout.startAnimation(slideShow);
			}

		} else {

			if (isRangeShow) {
				isRangeShow = false;
				range_layout.startAnimation(slideHide);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDownEventHandled = true;
		// With the panel open, back hides it and is consumed instead of closing the activity;
		// during the hide animation it is consumed without effect.
		if (keyCode == KeyEvent.KEYCODE_BACK && range_layout.getVisibility() == View.VISIBLE) {
			if(!hideAniming){
				showRange(false);
				btn_back.setClickable(true);
			}
		} else {
			isKeyDownEventHandled = super.onKeyDown(keyCode, event);
		}
		return isKeyDownEventHandled;

	}
}
