/*
 * Shows a list of exam papers for one grade and subject, fetched by POST as either the latest or
 * the top papers depending on the "getposition" extra, and opens a detail screen for a tapped
 * paper. Changing the grade spinner swaps the subject list, the endpoint and the range items,
 * while changing the subject spinner resets the range filter and starts a fetch. A slide-in range
 * panel edits rangeTemp, and the filter is rebuilt into examtypelist and contest only when its
 * confirm button finds that rangeTemp differs from the confirmed rangeSelect. Both fetches build
 * their JSON body from these shared fields, and response or an EventBus cancel event then updates
 * the list.
 */
package com.torlanex.android.qiujieda.view.paper;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.PaperRangeAdapter;
import com.torlanex.android.qiujieda.adapter.PaperTopAndLatestAdapter;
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

/**
 * 资源搜索---高手试卷---最高与最近功能实现两个区块
 */
public class PaperTopAndLatestActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {

	/**
	 * Request codes passed to responseListener and matched again in response to tell the two
	 * fetches apart; both are handled the same way there.
	 */
	private final static int PAPER_LATEST = 7788;
	private final static int PAPER_TOP = 7799;
	
	/**
	 * Kept as the grade spinner position plus 2, so the first grade entry is 2 and the second is
	 * 3.
	 */
	private int currentGrade = 2;//当前年级
	/**
	 * One-based: the subject spinner position plus 1, and the index used into Utils.subjects.
	 */
	private int currentSubject = 1;//当前科目
	private String subject = "math";//当前科目名
	private ListView listview;//试卷列表
	private PaperTopAndLatestAdapter adapter;//listview适配器
	private LoadingDialogFragment loadingDialog;
	private List<PaperItem> paperlist;
	private LinearLayout paper_tl_no_data;
	
	
	private Animation slideShow;//展示动画
	private Animation slideHide;//隐藏动画
	private RelativeLayout range_layout;//选择范围
	private ListView range_listview;
	private PaperRangeAdapter rangeAdapter;// 范围
	/** 是否展示范围页，默认false不显示 */
	private boolean isRangeShow = false;
	private boolean hideAniming = false;// 隐藏动画执行中
	/**
	 * rangeTemp holds the panel's unconfirmed ticks and rangeSelect the last confirmed ones; both
	 * are reallocated to the range adapter's count on every subject selection.
	 */
	private boolean[] rangeTemp;
	private boolean[] rangeSelect;
	private ImageButton btn_back, btn_range_view_hide;
	private Spinner spinner_grade, spinner_subject;
	private SpinnerAdapter gradeAdapter, subjectAdapter;
	private ImageView btn_range, btn_range_select;
	private TextView paper_title;
	/** 0:最近的试卷; 1:最高的试卷; 默认0 */
	private int getposition;
	/**
	 * Endpoint for the current grade, switched between url_js for grade 2 and url_hs for grade 3.
	 */
	private String url;
	private String url_js;
	private String url_hs;
	private String[] titles;
	private int grade;
	private String[] gradearray;
	private String[] subjectarray;
	
// 请求参数
// 题库类型筛选
private String[] examtypelist = new String[] { "all" };
// 范围列表最后一项的选中状态
private boolean contest = true;
/**
 * Sent to the detail screen as the "searchrange" extra; its grade and subject keys are rewritten
 * whenever a spinner changes.
 */
private Bundle searchRange;
	
	//网络返回数据类型
	class ResponseInfo {
		/**
		 * Gson target for both endpoints' replies; result 0 means success and payload holds the
		 * papers.
		 */
		int result;
		String message;
		List<PaperItem> payload;
	}
	
	//最高请求数据类型
	class PaperTopInfo {
		/**
		 * Body for the top endpoint; Gson uses the field names as JSON keys, so renaming them
		 * changes the request.
		 */
		String subject;
        int pagesize;
		int pagenum;
        String topchannel;
        Filter filter;
	}
	
	//最新实体
	class PaperLatestInfo {
		/**
		 * Body for the latest endpoint, carrying only the subject and the filter.
		 */
		String subject;
		Filter filter;
	}
	
	/**
	 * Filter sent with both requests, filled from the examtypelist and contest fields when the
	 * body is built.
	 */
	class Filter {
		String[] examtypelist;
		boolean contest;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_paper_top_and_latest);
		
		// Grade type 3 starts the screen on the second grade entry, and any other type starts it
		// on the first.
		if(application.getUserGradeType()==3){
			currentGrade = 3;
		}else{
			currentGrade = 2;
		}
		grade = currentGrade;
		
		gradearray = getResources().getStringArray(R.array.grade_array);
		subjectarray = getResources().getStringArray(R.array.subject_array);
		
		searchRange = new Bundle();
		searchRange.putInt("grade", currentGrade);
		searchRange.putString("subject", Utils.subjects[currentSubject]);
		
		/** 加载框初始化 */
		loadingDialog = LoadingDialogFragment.newInstance(0, false);
		
 		// 0 picks the latest endpoints with adapter type 1, and 1 picks the top endpoints with
 		// type 2.
 		getposition = getIntent().getIntExtra("getposition", 0);
 		int paperType = 1;
 		if(getposition==0){
 			url_js = "http://www.api.example/apiv4/paper/latest.json";
			url_hs = "http://gz.api.example/apiv4/paper/latest.json";
			paperType = 1;
 		}else if(getposition==1){
			url_js = "http://www.api.example/apiv4/paper/top.json";
 			url_hs = "http://gz.api.example/apiv4/paper/top.json";	
 			paperType = 2;
 		}
		// Starts on the grade-2 endpoint; the grade spinner listener switches it later.
		url = url_js;
		paperlist = new ArrayList<PaperItem>();
		adapter = new PaperTopAndLatestAdapter(activity,paperlist,paperType);
		
		// Must run before the animation listeners and click handlers below, since it looks up the
		// views they use.
		initView();
		
		/** 动画初始化 */
		slideShow = AnimationUtils.loadAnimation(activity,
				R.anim.slide_from_right_to_left);
		// While sliding in, the range buttons are not clickable; the hide button is re-enabled
		// only at the end, because the hide animation disables it.
		slideShow.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				range_layout.setVisibility(View.VISIBLE);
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
		/**
		 * 隐藏动画
		 * */
		slideHide = AnimationUtils.loadAnimation(activity,
				R.anim.slide_from_left_to_right);
		// hideAniming stays true for the whole slide-out so that onKeyDown ignores further back
		// presses; the panel becomes GONE only when the animation ends.
		slideHide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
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
		
		btn_range.setOnClickListener(this);
		btn_range_select.setOnClickListener(this);
		btn_range_view_hide.setOnClickListener(this);
		
		titles = getResources().getStringArray(R.array.findfragment_paper_title);
		// getposition also indexes the title array, so the title matches the chosen list.
		paper_title.setText(titles[getposition]);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position0, long id) {
				// The current grade and subject go along with the paper id taken from the adapter.
				Intent intent = new Intent(activity, PaperDetailsActivity.class);
				intent.putExtra("searchrange", searchRange);
				intent.putExtra("id", adapter.getItem(position0).id);//试卷详情ID
				startActivity(intent);
			}

		});
	}
	
	@Override
	protected void onResume() {
		// Page start and end are reported under the class's simple name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
		// 离开页面时 关闭范围页面
		showRange(false);
	}
	
	
	private void initView(){
		btn_back = (ImageButton)findViewById(R.id.paper_tl_btn_back);
		spinner_grade = (Spinner)findViewById(R.id.paper_tl_spinner_grade);
		spinner_subject = (Spinner)findViewById(R.id.paper_tl_spinner_subject);
		paper_tl_no_data = (LinearLayout)findViewById(R.id.paper_tl_no_data);
		listview = (ListView)findViewById(R.id.paper_tl_listview);
		range_layout = (RelativeLayout)findViewById(R.id.paper_tl_range_layout);
		btn_range = (ImageView) findViewById(R.id.paper_top_and_latest_range);
		paper_title = (TextView) findViewById(R.id.paper_top_and_latest_title);
		btn_range_select = (ImageView) findViewById(R.id.paper_tl_range_select);
		btn_range_view_hide = (ImageButton) findViewById(R.id.paper_tl_range_view_hide_btn);
		range_listview = (ListView) findViewById(R.id.paper_tl_range_listview);
		
		// Range items depend on the grade, and setListItems rebuilds them when the grade spinner
		// changes.
		rangeAdapter = new PaperRangeAdapter(grade,1,activity);
		gradeAdapter = new SpinnerAdapter(activity, gradearray);
		subjectAdapter = new SpinnerAdapter(activity, subjectarray);
		spinner_grade.setAdapter(gradeAdapter);
		// Grade 2 or 3 maps to spinner position 0 or 1.
		spinner_grade.setSelection(currentGrade-2);
		spinner_subject.setAdapter(subjectAdapter);
		// No fetch is issued here directly; the list is first loaded through the subject listener
		// below.
		spinner_subject.setSelection(currentSubject-1,true);
		
		
		spinner_grade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Position 1 is grade 3, which uses the other subject array and the url_hs
				// endpoint.
				if (position == 1) {
					subjectarray = getResources().getStringArray(R.array.subject_hs_array);
					subjectAdapter = new SpinnerAdapter(activity, subjectarray);
					spinner_subject.setAdapter(subjectAdapter);
					url = url_hs;
					grade = 3;
				} else {
					subjectarray = getResources().getStringArray(R.array.subject_array);
					subjectAdapter = new SpinnerAdapter(activity, subjectarray);
					spinner_subject.setAdapter(subjectAdapter);
					url = url_js;
					grade = 2;
				}
				rangeAdapter.setListItems(grade);
				currentGrade = position+2;
				//年级为3时科目超出范围则重置为第一个科目
				if(currentGrade==3&&currentSubject>4){
					currentSubject = 1;
				}
				// For example, switching to grade 3 while subject 6 is chosen resets
				// currentSubject to 1 and selects spinner position 0.
				spinner_subject.setSelection(currentSubject-1);
				searchRange.putInt("grade", currentGrade);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spinner_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A new subject clears the range: both arrays become all-false and sized to the
				// range list, the filter returns to all types with contest on, and the title and
				// range icon return to their defaults.
				rangeTemp = new boolean[rangeAdapter.getCount()];
				rangeSelect = new boolean[rangeAdapter.getCount()];
				rangeAdapter.refresh(rangeTemp);
				contest = true;
				examtypelist = new String[] { "all" };
				paper_title.setText(titles[getposition]);
				btn_range.setImageResource(R.drawable.search_question_results_btn_range_selector);
				
				// For example, position 0 gives currentSubject 1 and subject Utils.subjects[1].
				currentSubject = position+1;
				subject = Utils.subjects[currentSubject];
				if(getposition==0){
					getPaperLatest(subject);
				}else if(getposition==1){
					getPaperTop(subject);
				}
				searchRange.putString("subject", subject);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		range_listview.setAdapter(rangeAdapter);
		range_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item 0 is select-all: toggling it sets or clears every other item, and after any
				// toggle item 0 is recomputed as true only when items 1 onward are all ticked. For
				// example, with four items, ticking 1, 2 and 3 one by one also ticks 0, and
				// unticking 2 clears 0 again.
				rangeTemp[position] = !rangeTemp[position];
				if (position == 0) {
					if (rangeTemp[position]) {
						for (int i = 1; i < rangeTemp.length; i++) {
							rangeTemp[i] = true;
						}
					} else {
						for (int i = 1; i < rangeTemp.length; i++) {
							rangeTemp[i] = false;
						}
					}
				}
				boolean selectall = true;
				for (int i = 1; i < rangeTemp.length; i++) {
					if (!rangeTemp[i]) {
						selectall = false;
					}
				}
				rangeTemp[0] = selectall;
				// Only rangeTemp changes here; nothing is fetched until the confirm button is
				// pressed.
				rangeAdapter.refresh(rangeTemp);
			}
		});
		
		btn_back.setOnClickListener(this);
		
	}
	
	
	
	private void getPaperLatest(final String subject){
		// The dialog is shown only when it is not already added, so overlapping requests share one
		// dialog.
		if (!loadingDialog.isAdded())
			loadingDialog.show(getSupportFragmentManager(), "get paper list");
		
		// getBody runs when Volley sends the request, so it reads contest and examtypelist at that
		// moment; the null JSON body passed here is replaced by this override.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, responseListener(PAPER_LATEST), errorListener()){
			@Override
			public byte[] getBody() {
				Gson gson = new Gson();
				PaperLatestInfo info = new PaperLatestInfo();
				info.subject = subject;
				Filter filter = new Filter();
				filter.contest = contest;
				filter.examtypelist = examtypelist;
				info.filter = filter;
				
				String param = gson.toJson(info);
				byte[] data = null;
				// getBytes with a charset name declares this checked exception; if it were thrown,
				// the body would be null.
				try {
					data = param.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return data;
			}
		};
		executeRequest(request);
	}
	
	private void getPaperTop(final String subject){
		if (!loadingDialog.isAdded())
			loadingDialog.show(getSupportFragmentManager(), "get paper list");
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, responseListener(PAPER_TOP), errorListener()){
			@Override
			public byte[] getBody() {
				Gson gson = new Gson();
				PaperTopInfo info = new PaperTopInfo();
                // The page size, page number and channel are sent as the fixed values set here.
                info.pagesize = -1;
				info.pagenum = -1;
                info.topchannel = "total";
				info.subject = subject;
				Filter filter = new Filter();
				filter.contest = contest;
				filter.examtypelist = examtypelist;
				info.filter = filter;
				
				String param = gson.toJson(info);
				byte[] data = null;
				try {
					data = param.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return data;
			}
		};
		executeRequest(request);
	}
	
	@Override
	public void response(String response, int requestCode) {
		 
		// The dialog is dismissed for every request code before parsing.
		if (loadingDialog.isAdded())
			loadingDialog.dismiss();
		
		
		switch (requestCode) {
		case PAPER_LATEST:
		case PAPER_TOP:
			Gson gson = new Gson();
			ResponseInfo papersResult = gson.fromJson(response,
					new TypeToken<ResponseInfo>() {
					}.getType());
			
			// A non-zero result leaves the list and the no-data view unchanged.
			if (papersResult.result == 0) {

				// The parsed payload replaces paperlist, so it is the list that is later cleared
				// on cancel; an empty payload shows the no-data view.
				paperlist = papersResult.payload;
				if (paperlist.size() <= 0) {
					paper_tl_no_data.setVisibility(View.VISIBLE);
				} else {
					paper_tl_no_data.setVisibility(View.GONE);
				}
				adapter.refresh(paperlist);

				// Scrolls back to the top after each new result.
				listview.smoothScrollToPosition(0);
			}
			
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Both base-class hooks below are left empty for this screen.
	 */
	@Override
	public void repeatRequest(int request) {
	
		
	}

	@Override
	public void beforeLogin() {
		
		
	}

	/**
	 * EventBus delivers this on the main thread because of the method name; the list is cleared
	 * only if the dialog is still shown, so a cancel arriving after a response keeps the results.
	 */
	public void onEventMainThread(EventVolleyResponse event) {
		switch (event.getResponseType()) {
			// 加载框取消的情况
			case 8989:
				if (loadingDialog != null && loadingDialog.isAdded()) {
					loadingDialog.dismiss();
					paperlist.clear();
					adapter.refresh(paperlist);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so that the bus stops delivering events to this
		// activity.
		EventBus.getDefault().unregister(this);
        
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.paper_tl_btn_back:
			finish();
			break;
		case R.id.paper_top_and_latest_range:
			// Back button clickability is restored each time the panel opens or closes.
			btn_back.setClickable(true);
			showRange(true);
			break;
		case R.id.paper_tl_range_select:
			btn_back.setClickable(true);
			showRange(false);
			// 刷新界面
			if (isRangeNeedRefresh()) {
				// 将当前选中范围同步到旧范围数组
				for (int i = 0; i < rangeTemp.length; i++)
					rangeSelect[i] = rangeTemp[i];
				/** 更新搜索参数 */
				if (rangeSelect[0]) {
					// Select-all sends the type "all" with contest on.
					examtypelist = new String[] { "all" };
					contest = true;
				} else {
					// Item 1 maps to the end-of-stage type for the current grade, items 2 up to
					// the second-last use the same index into Utils.examtypelist, and the last
					// item sets contest.
					List<String> typeList = new ArrayList<String>();
					if (rangeSelect[1]) {
						//按当前年级选择类型
						if(currentGrade==3){
							typeList.add("seniorend");
						}else{
							typeList.add("juniorend");
						}
					}
					for (int i = 2; i < rangeSelect.length - 1; i++) {
						if (rangeSelect[i]) {
							typeList.add(Utils.examtypelist[i]);
						}
					}
					// With no type ticked the list falls back to "all", except when contest is
					// ticked, which makes it a single empty string; for example, ticking only the
					// last item gives examtypelist [""] and contest true.
					if (typeList.size() == 0)
						examtypelist = new String[] { "all" };
					else
						examtypelist = typeList.toArray(new String[typeList.size()]);
					contest = rangeSelect[rangeSelect.length - 1];
					if (contest && typeList.size() == 0)
						examtypelist = new String[] { "" };

				}
				/** 刷新资源搜索界面--高手试卷-最高/最近-列表数据 */
				if(getposition==0){
					getPaperLatest(subject);
				}else if(getposition==1){
					getPaperTop(subject);
				}

				// The range icon shows the filtered state whenever the first type is not "all".
				if (examtypelist[0].equalsIgnoreCase("all")) {
					btn_range.setImageResource(R.drawable.search_question_results_btn_range_selector);
				} else {
					btn_range.setImageResource(R.drawable.btn_screening_selected_range_19x19);
				}
			}

			break;

		case R.id.paper_tl_range_view_hide_btn:
			btn_back.setClickable(true);
			showRange(false);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * True when any index differs between the pending and confirmed ticks; both arrays have the
	 * same length because they are allocated together.
	 */
	private boolean isRangeNeedRefresh() {
		boolean needrefresh = false;
		for (int i = 0, len = rangeTemp.length; i < len; i++) {
			if (rangeSelect[i] != rangeTemp[i])
				needrefresh = true;
		}
		return needrefresh;
	}
	
	public boolean isRangeShow() {
		return isRangeShow;
	}
	
	/**
	 * isRangeShow guards both directions so that repeated calls do not restart an animation;
	 * opening reloads the panel from the confirmed ticks and discards any unconfirmed ones.
	 */
	private void showRange(boolean show) {
		if (show) {
			if (!isRangeShow) {
				isRangeShow = true;
				range_layout.startAnimation(slideShow);
				// 刷新为旧范围数据
				System.arraycopy(rangeSelect, 0, rangeTemp, 0, rangeTemp.length);
				rangeAdapter.refresh(rangeTemp);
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
		// While the panel is visible, back closes it instead of leaving the screen, and a back
		// press during the slide-out is swallowed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& range_layout.getVisibility() == View.VISIBLE) {
			if (!hideAniming) {
				showRange(false);
				btn_back.setClickable(true);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
}
