/*
 * Runs a question-search screen with three inputs: typed keywords, math symbols from a horizontal
 * bar that appears while the soft keyboard is up, and handwritten formulas returned by
 * WriteInputActivity. A sliding range panel sets the grade and subject. On search, the text and
 * formulas are packed into one string array and normalized two ways by Utils. The array is
 * appended to a JSON history file on external storage, and the results go to
 * SearchQuestionResultsActivity. Grade and subject changes arrive as
 * EventSearchRangeLayoutSubjectChange through EventBus, registered in onCreate and unregistered in
 * onDestroy. onResume reloads the history into the keyword dropdown, and a guide popup over the
 * range button is created the first time the window focus changes.
 */
package com.torlanex.android.qiujieda.view.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.InputFormulasRecyclerViewAdapter;
import com.torlanex.android.qiujieda.adapter.ListFormulasAdapter;
import com.torlanex.android.qiujieda.adapter.SearchHistoryAdapter;
import com.torlanex.android.qiujieda.adapter.SearchRangeGridViewAdapter;
import com.torlanex.android.qiujieda.adapter.SearchRangeViewPagerAdapter;
import com.torlanex.android.qiujieda.component.CustomGuideLayout;
import com.torlanex.android.qiujieda.event.EventSearchRangeLayoutSubjectChange;
import com.torlanex.android.qiujieda.listener.SearchRangeOnGridItemClickListener;
import com.torlanex.android.qiujieda.listener.SearchRangeOnPageChangeListener;
import com.torlanex.android.qiujieda.model.HandwriteFormularInfo;
import com.torlanex.android.qiujieda.model.SearchHistoryItem;
import com.torlanex.android.qiujieda.utils.FileUtils;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;
import com.zanlabs.widget.infiniteviewpager.indicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchQuestionActivityNew extends VolleyBaseActivity implements
		View.OnClickListener {

	private Context					context;
	private View					rootView;
	private ImageView				btn_back, btn_insert, search_guide_layout;
	private TextView				btn_range, btn_search;
	private AutoCompleteTextView	edittext_input_keyword;
	private ListView				list_formulas;
	private Animation				slideShow;			// 出现
	private Animation				slideHide;			// 消失
	private RecyclerView			grid_input_formulas;

	/**
	 * Subject is 1-based: subject_array is indexed with subject - 1, and 0 passed to a grid
	 * adapter means no subject is highlighted.
	 */
	private int						subject				= 1;
	/**
	 * Grade runs from 1 to 3 and equals the range pager's page index plus one.
	 */
	private int						grade				= 2;
	private LinearLayout			layout_search_range, search_question_input_layout;
	private ImageButton				layout_search_range_hide_btn;
	private ViewPager				range_vPager;
	private TabPageIndicator		indicator;
	/**
	 * Set together with isRangeShow in showSearchRangeView; this flag drives the toggle in onClick
	 * and the back-key handling.
	 */
	private boolean					boolean_search_range_show	= false;
	private int						screenWidth					= 0;
	private int						screenHeight				= 0;
	private SearchRangeGridViewAdapter		gvpsAdapter, gvjsAdapter, gvhsAdapter;

	private String[]				titles;
	private List<View>				views;
	private String[]				grade_array, subject_array;

	private ListFormulasAdapter		adapter;

	/**
	 * Formulas attached to the current query, shared by reference with ListFormulasAdapter;
	 * wrapStrArray turns them into strArray entries.
	 */
	private ArrayList<HandwriteFormularInfo>	handFormularList;

	private PopupWindow popup_range_layout;

	/**
	 * Guards showSearchRangeView so a repeated show or hide request does not restart the slide
	 * animation.
	 */
	private boolean isRangeShow = false;

	/**
	 * Rebuilt by wrapStrArray on every search; element 0 is the typed text and each later element
	 * is one formula with a marker prefix.
	 */
	private String[] strArray;
	private String newString, originalContent;

	/**
	 * Keeps the guide popup from being shown more than once per activity instance.
	 */
	private boolean guideShow = false;

	private SearchHistoryAdapter historyAdapter;

	/**
	 * Maps the pager page to a grade and the event's subject to a label. For example, page 2 with
	 * subject 3 gives grade 3, and the label becomes the scope prefix plus grade_array[2] plus
	 * subject_array[2]. The handler then closes the panel. historyAdapter exists only after
	 * onResume has found a history file, hence the null check.
	 */
	public void onEventMainThread(EventSearchRangeLayoutSubjectChange e) {
		int pageIndex = range_vPager.getCurrentItem();
		int currentSubject = e.getCurrentSubject();
		String rangeText = context.getResources()
				.getString(R.string.search_scope);

		rangeText += grade_array[pageIndex];
		rangeText += subject_array[currentSubject - 1];
		grade = pageIndex + 1;
		subject = currentSubject;
		btn_range.setText(rangeText);
		showSearchRangeView(false);
		if (historyAdapter != null) {
			historyAdapter.setGradeAndSubject(grade, currentSubject);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_search_question_new);
		context = SearchQuestionActivityNew.this;
		grade_array = context.getResources().getStringArray(R.array.select_school_type);
		subject_array = context.getResources().getStringArray(R.array.subject_array);
		// User grade type 3 maps to grade 3, type 1 to grade 1, and anything else to grade 2. This
		// must run before initViews, because initSearchRangeView opens the tab at grade - 1.
		if (application.getUserGradeType() == 3) {
			grade = 3;
		}else if (application.getUserGradeType() == 1) {
			grade = 1;
		} else {
			grade = 2;
		}
		// Screen size in pixels, used later to size the full-screen guide layout.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		slideShow = AnimationUtils.loadAnimation(context, R.anim.down_from_the_top);
		slideShow.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The panel is made visible as the slide-in starts so the whole motion is seen.
				// Only the current grade's grid receives the real subject; the other two get 0, so
				// at most one item is highlighted across the three pages.
				layout_search_range.setVisibility(View.VISIBLE);
				if (grade == 1) {
					gvpsAdapter.setRankGradeAndSubject(1, subject);
					gvjsAdapter.setRankGradeAndSubject(2, 0);
					gvhsAdapter.setRankGradeAndSubject(3, 0);
				} else if (grade == 2) {
					gvpsAdapter.setRankGradeAndSubject(1, 0);
					gvjsAdapter.setRankGradeAndSubject(2, subject);
					gvhsAdapter.setRankGradeAndSubject(3, 0);
				} else {
					gvpsAdapter.setRankGradeAndSubject(1, 0);
					gvjsAdapter.setRankGradeAndSubject(2, 0);
					gvhsAdapter.setRankGradeAndSubject(3, subject);
				}

				indicator.setCurrentItem(grade - 1);
				// The range button stays unclickable until the animation ends, so a second tap
				// cannot start the opposite animation midway.
				btn_range.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				btn_range.setClickable(true);
			}
		});
		slideHide = AnimationUtils.loadAnimation(context, R.anim.up_out_of_screen);
		slideHide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				btn_range.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel is hidden only when the slide-out ends, otherwise the exit motion
				// would not be visible.
				layout_search_range.setVisibility(View.GONE);
				btn_range.setClickable(true);
			}
		});
		initViews();
		// Keeps the keyword field unfocusable while the symbol guide is still due, so the keyboard
		// does not open over it at once.
		if (!application.showQuestionSymbolGuide()) {
			edittext_input_keyword.setFocusable(true);
			edittext_input_keyword.setFocusableInTouchMode(true);
		}
		
		// Must follow initViews, because it attaches the formula adapter to list_formulas, which
		// initViews looks up.
		initDatas();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2000 matches the request started by the insert button; only result code 2010 carries a
		// recognized formula.
		if (requestCode == 2000
				&& resultCode == 2010) {
			String resultStr = data.getStringExtra("resultstr");
			String resultImgUrl = data.getStringExtra("resultImgUrl");

			updateFormulas(resultStr, resultImgUrl);

		}
	}

	private HandwriteFormularInfo setHandFormularInfo(String resultStr,
			String resultImgUrl) {
		HandwriteFormularInfo handwriteFormular_info = new HandwriteFormularInfo();
		handwriteFormular_info.setResultStr(resultStr);
		handwriteFormular_info.setResultImgUrl(resultImgUrl);
		return handwriteFormular_info;
	}

	// 初始化界面控件事件
	private void initViews() {
		rootView = findViewById(R.id.search_question_rootView);
		btn_back = (ImageView) findViewById(R.id.search_question_btn_back);
		btn_range = (TextView) findViewById(R.id.search_question_btn_range);
		if (application.getUserGradeType() == 3) {
			btn_range.setText(R.string.search_question);
		}else if (application.getUserGradeType() == 1) {
			btn_range.setText(R.string.search_question1);
		} 
		edittext_input_keyword = (AutoCompleteTextView) findViewById(R.id.search_question_input_keyword);
		btn_insert = (ImageView) findViewById(R.id.search_question_btn_insert);
		list_formulas = (ListView) findViewById(R.id.search_question_list_formulas);
		btn_search = (TextView) findViewById(R.id.search_question_btn_search);
		grid_input_formulas = (RecyclerView) findViewById(R.id.search_question_grid_input_formulas);
		search_guide_layout = (ImageView) findViewById(R.id.search_yindao);
		search_question_input_layout = (LinearLayout) findViewById(R.id.search_question_input_layout);
		
		btn_back.setOnClickListener(this);
		btn_range.setOnClickListener(this);
		btn_insert.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		search_guide_layout.setOnClickListener(this);
		
		if(application.showSearchQuestionGuides()){
			search_question_input_layout.setFocusable(true);
			search_question_input_layout.setFocusableInTouchMode(true);
		}
		
		// 软键盘弹出时显示公式输入栏
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Treats a height difference over 150 pixels as an open soft keyboard. For
				// example, a 1920 px window root with a 1200 px content view gives 720, which
				// shows the symbol bar. The symbol guide appears only while its application flag
				// is set.
				int heightDiff = rootView.getRootView().getHeight()
						- rootView.getHeight();
				if (heightDiff > 150) {
					grid_input_formulas.setVisibility(View.VISIBLE);
					if(application.showQuestionSymbolGuide()){
						search_guide_layout.setVisibility(View.VISIBLE);
					}
				} else {
					grid_input_formulas.setVisibility(View.GONE);
					search_guide_layout.setVisibility(View.GONE);
				}
			}
		});
		//键盘搜索键触发搜索
		edittext_input_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the IME search action; other actions fall through to
				// default handling.
				boolean edit = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					searchEvent();
					edit = true;
				}
				return edit; 
			}
		});
		//搜索框文本变化监听
		edittext_input_keyword.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Search is enabled when the trimmed text is non-empty or at least one formula is
				// attached. Whitespace alone with no formulas disables it.
				if(StringUtils.isEmpty(edittext_input_keyword.getText().toString().trim()) && ListUtils.isEmpty(handFormularList)){
					btn_search.setEnabled(false);
				}else{
					btn_search.setEnabled(true);
				}
			}
		});
		
		// Starts disabled because the field and formula list are empty at this point.
		btn_search.setEnabled(false);
		initInputFormulasView();
		initSearchRangeView();
	}

	
	/**
	 * With show true, it slides the panel in, restyles the button, and makes the keyword field
	 * unfocusable while hiding the keyboard, which also hides the symbol bar through the layout
	 * listener. With show false, it reverses these steps and gives focus back to the field.
	 */
	private void showSearchRangeView(boolean show) {
		if (show) {
			if(!isRangeShow){
				isRangeShow = true;
				layout_search_range.startAnimation(slideShow);
				boolean_search_range_show = true;
				btn_range
						.setBackgroundResource(R.drawable.search_range_selected_144x16);
				btn_range.setTextColor(Utils.getColor(context,
						R.color.nav_switcher_text_selected));
				 edittext_input_keyword.setFocusable(false);
				 InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)); 
                 imm.hideSoftInputFromWindow(edittext_input_keyword.getWindowToken(), 0);
			}
		} else {
			if(isRangeShow){
				isRangeShow = false;
				layout_search_range.startAnimation(slideHide);
				boolean_search_range_show = false;
				btn_range
						.setBackgroundResource(R.drawable.search_range_144x16);
				btn_range.setTextColor(Utils.getColor(context,
						R.color.nav_switcher_text_default));
				edittext_input_keyword.setFocusableInTouchMode(true);
				edittext_input_keyword.setFocusable(true);
				edittext_input_keyword.requestFocus();
			}
		}

	}

	private void initSearchRangeView() {
		layout_search_range = (LinearLayout) findViewById(R.id.search_question_layout_search_range);
		layout_search_range_hide_btn = (ImageButton) findViewById(R.id.search_question_range_hide_btn);
		range_vPager = (ViewPager) findViewById(R.id.search_question_range_vPager);
		indicator = (TabPageIndicator) findViewById(R.id.grade_indicator);
		layout_search_range_hide_btn.setOnClickListener(this);
		views = new ArrayList<View>();

		// 小学滑动GridView界面
		GridView gvps = (GridView) getLayoutInflater().inflate(
				R.layout.layout_search_question_gridview_range, null);
		// A transparent selector removes the default press highlight, leaving selection to the
		// adapter's selected images.
		gvps.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvpsAdapter = new SearchRangeGridViewAdapter(activity,
				Utils.search_range_ps_images,
				Utils.search_range_ps_images_selected, 1, 1);
		gvps.setAdapter(gvpsAdapter);
		// Column count equals the number of subject images, so each grade's subjects sit in a
		// single row.
		gvps.setNumColumns(Utils.search_range_ps_images.length);
		gvps.setOnItemClickListener(new SearchRangeOnGridItemClickListener());
		// 初中滑动GridView界面
		GridView gvjs = (GridView) getLayoutInflater().inflate(
				R.layout.layout_search_question_gridview_range, null);
		gvjs.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvjsAdapter = new SearchRangeGridViewAdapter(activity,
				Utils.search_range_js_images,
				Utils.search_range_js_images_selected, 2, 1);
		gvjs.setAdapter(gvjsAdapter);
		gvjs.setNumColumns(Utils.search_range_js_images.length);
		gvjs.setOnItemClickListener(new SearchRangeOnGridItemClickListener());
		// 高中滑动GridView界面
		GridView gvhs = (GridView) getLayoutInflater().inflate(
				R.layout.layout_search_question_gridview_range, null);
		gvhs.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvhsAdapter = new SearchRangeGridViewAdapter(activity,
				Utils.search_range_hs_images,
				Utils.search_range_hs_images_selected, 3, 1);
		gvhs.setAdapter(gvhsAdapter);
		gvhs.setNumColumns(Utils.search_range_hs_images.length);
		gvhs.setOnItemClickListener(new SearchRangeOnGridItemClickListener());
		// Insertion order is page order: page 0, 1 and 2 hold grades 1, 2 and 3, which
		// onEventMainThread and the grade - 1 tab selection depend on.
		views.add(gvps);
		views.add(gvjs);
		views.add(gvhs);
		titles = getResources().getStringArray(R.array.select_school_type);
		range_vPager.setAdapter(new SearchRangeViewPagerAdapter(views, titles));
		indicator.setViewPager(range_vPager);
		indicator.setOnPageChangeListener(new SearchRangeOnPageChangeListener(
				range_vPager));
		indicator.setCurrentItem(grade - 1);
	}

	/**
	 * 输入表达公式
	 */
	private void initInputFormulasView() {
		grid_input_formulas = (RecyclerView) findViewById(R.id.search_question_grid_input_formulas);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		grid_input_formulas.setLayoutManager(layoutManager);
		// select the formulas text
		final String formulaStrings[] = new String[] { "²", "³", "^", "√",
				"≤", "≥", "≠", "_", "°", "∠", "△", "⊙", "⊥", "//",
				"≌", "∽", "α", "β", "π", "θ" }; // 基本输入

		// select the formulas drawable
		final InputFormulasRecyclerViewAdapter adapter = new InputFormulasRecyclerViewAdapter(
				context, new int[] { R.drawable.formula_4_19x19,
						R.drawable.formula_5_19x19,
						R.drawable.formula_6_19x19,
						R.drawable.formula_8_19x19,
						R.drawable.formula_1_19x19,
						R.drawable.formula_2_19x19,
						R.drawable.formula_3_19x19,
						R.drawable.formula_7_19x19,
						R.drawable.formula_11_19x19,
						R.drawable.formula_10_19x19,
						R.drawable.formula_9_19x19,
						R.drawable.formula_17_19x19,
						R.drawable.formula_12_19x19,
						R.drawable.formula_16_19x19,
						R.drawable.formula_13_19x19,
						R.drawable.formula_14_19x19,
						R.drawable.formula_20_19x19,
						R.drawable.formula_18_19x19,
						R.drawable.formula_15_19x19, R.drawable.formula_19_19x19 });
		grid_input_formulas.setAdapter(adapter);
		adapter.setOnItemClickLitener(new InputFormulasRecyclerViewAdapter.OnItemClickLitener() {

			@Override
			public void onItemClick(View view, int position) {

				// Inserts the symbol at the cursor and moves the cursor one character past the
				// insertion point. setText also fires the TextWatcher, which re-evaluates the
				// search button.
				StringBuilder sb = new StringBuilder(
						edittext_input_keyword.getText().toString());

				int et_currentSelection = edittext_input_keyword.getSelectionStart();
				edittext_input_keyword.setText(sb.insert(et_currentSelection, formulaStrings[position]).toString());
				edittext_input_keyword.setSelection(et_currentSelection + 1);

			}
		});
	}

	private void initDatas() {
		handFormularList = new ArrayList<HandwriteFormularInfo>();
		adapter = new ListFormulasAdapter(context, handFormularList);

		adapter.setFormularClickListener(new ListFormulasAdapter.FormularItemClickListener() {

			@Override
			public void onItemClickListener(int position) {

				// Removes the tapped formula and refreshes the list. The search button is then
				// recomputed, here without trimming the typed text.
				handFormularList.remove(position);
				adapter.refresh(handFormularList);
				if(StringUtils.isEmpty(edittext_input_keyword.getText().toString()) && ListUtils.isEmpty(handFormularList)){
					btn_search.setEnabled(false);
				}else{
					btn_search.setEnabled(true);
				}
			}
		});
		list_formulas.setAdapter(adapter);
	}

	private void updateFormulas(String resultStr, String resultImgUrl) {

		// A formula is added only when its image address is non-empty; otherwise only the button
		// state is recomputed from the text.
		if (resultImgUrl.length() > 0) {
			handFormularList.add(setHandFormularInfo(resultStr, resultImgUrl));
			adapter.refresh(handFormularList);
			btn_search.setEnabled(true);
		}else if(StringUtils.isEmpty(edittext_input_keyword.getText().toString())){
			btn_search.setEnabled(false);
		}else{
			btn_search.setEnabled(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_question_btn_back:
			// The keyboard is hidden before finishing so it does not stay on screen over the
			// previous activity.
			InputMethodManager imm = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)); 
			imm.hideSoftInputFromWindow(edittext_input_keyword.getApplicationWindowToken(), 0);
			finish();
			break;
		case R.id.search_question_btn_range:
			if (boolean_search_range_show) {
				showSearchRangeView(false);
			} else {
				showSearchRangeView(true);
			}
			break;
		case R.id.search_question_btn_insert:
			 // Request code 2000 is what onActivityResult checks for.
			 Intent intent = new Intent(context,WriteInputActivity.class);
		  	 startActivityForResult(intent, 2000);
	    	 
			break;
		case R.id.search_question_btn_search:
			searchEvent();
			break;
		case R.id.search_yindao:
			search_guide_layout.setVisibility(View.GONE);
			application.setShowQuestionSymbolGuide(false);
			break;
		case R.id.search_question_range_hide_btn:
			showSearchRangeView(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds strArray, then derives two strings from it: standardizeLatex2 goes out as
	 * original_content and standardizeLatex as search_content. If there is neither text nor
	 * formula, only a toast appears. Otherwise history is written before the results screen
	 * starts.
	 */
	private void searchEvent(){
		wrapStrArray();
		originalContent = Utils.standardizeLatex2(strArray);
		newString = Utils.standardizeLatex(strArray);
		if (contentIsNull()) {
			Utils.showToast(context, R.string.search_question_nothing);
		} else {
			setSearchHistory(new SearchHistoryItem(subject, grade, Arrays.asList(strArray)));
			Intent intent = new Intent(context, SearchQuestionResultsActivity.class);
			intent.putExtra("search_content", newString);
			intent.putExtra("search_subject", subject);
			intent.putExtra("search_grade", grade);
			intent.putExtra("original_content", originalContent);
			startActivity(intent);
		}
	}
	
	/**
	 * For example, text "abc" with two formulas gives a length-3 array: "abc", then each formula
	 * with the marker prefix. With no formulas the array holds only the text.
	 */
	private void wrapStrArray(){
		strArray = new String[handFormularList.size()+1];
		String etStr = edittext_input_keyword.getText().toString();
		strArray[0] = etStr;
		for (int i = 0; i < handFormularList.size(); i++) {
			strArray[i+1] = "@@#@@"+handFormularList.get(i).getResultStr();
		}
	}
	
	@Override
	public void response(String result, int requestCode) {

	}

	@Override
	public void beforeLogin() {

	}

	@Override
	public void repeatRequest(int code) {

	}

	/**
	 * 判断搜索框内容是否为空
	 */
	private boolean contentIsNull() {
		// Empty means trimmed text is blank and the formula list view has no rows.
		if (edittext_input_keyword.getText().toString().trim().equals("")
				&& list_formulas.getCount() <= 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first closes an open range panel and consumes the key; a second back press leaves
		// normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (boolean_search_range_show) {
				showSearchRangeView(false);
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * JSON wrapper for the history file; Gson maps the historys field directly.
	 */
	class SearchHistorys {		
		List<SearchHistoryItem> historys = new ArrayList<SearchHistoryItem>();
	}
	
	public SearchHistorys getSearchHistory(){
		// Returns null when the file does not exist, which callers treat as having no history.
		String history_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qiujieda/searchhistory/" + "history.bat";
		boolean isdir = new File(history_path).exists();
		if(isdir){
			Gson gson = new Gson();
			return gson.fromJson(FileUtils.readFile(history_path, "utf-8").toString(), SearchHistorys.class);
		}
		return null;
	}
	
	
	/**
	 * Reads the stored list, or starts a new one. A list already at 100 or more entries drops its
	 * oldest entry, at index 0. An entry with the same text (ignoring case), grade and subject is
	 * removed, so re-adding it moves it to the end as the newest. Parent directories are created
	 * for a new file, and the whole list is rewritten as JSON.
	 */
	public void setSearchHistory(SearchHistoryItem item){
		SearchHistorys historyList = getSearchHistory();
		if(historyList!=null){
			if(historyList.historys.size()>=100){
				historyList.historys.remove(0);
			}
			for(SearchHistoryItem shitem: historyList.historys){
				// Compares by toString, ignoring case, plus grade and subject; the loop breaks
				// right after the removal, so at most one duplicate is removed.
				if(shitem.toString().equalsIgnoreCase(item.toString())&&shitem.grade==item.grade&&shitem.subject==item.subject){
					historyList.historys.remove(shitem);
					break;
				}
			}
		}else{
			historyList = new SearchHistorys();
		}
		historyList.historys.add(item);
		String history_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qiujieda/searchhistory/" + "history.bat";
		File f = new File(history_path);
	    if(!f.exists()){
	       f.getParentFile().mkdirs();
	    }
	    Gson gson = new Gson();
	    FileUtils.writeFile(history_path, gson.toJson(historyList));
	}
	
	/**
	 * Runs from onResume, so history saved before opening the results screen appears on return.
	 * The list is reversed so the dropdown shows the newest searches first.
	 */
	private void initHistroyData() {
		if(getSearchHistory()!=null){
			List<SearchHistoryItem> history = getSearchHistory().historys;
			Collections.reverse(history);
			historyAdapter = new SearchHistoryAdapter(activity, grade, subject,history);	
			edittext_input_keyword.setAdapter(historyAdapter);
			edittext_input_keyword
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Restores a past query: the text goes into the field with the cursor
							// at its end. Formulas are rebuilt from strArray entries after index 0
							// by stripping the marker and appending each formula to a fixed
							// image-rendering prefix.
							SearchHistoryItem item = historyAdapter.getItem(position);			
							edittext_input_keyword.setText(item.getSearchContent());
							edittext_input_keyword.setSelection(item.getSearchContent().length());
							handFormularList.clear();
							for (int i=1;i<item.strArray.size();i++) {
								String gongshi = item.strArray.get(i).replace("@@#@@", "");

								handFormularList.add(setHandFormularInfo(gongshi, "http://img.tex-service.example/cgi-bin/tex.cgi?\\dpi{320}"+gongshi));
							}
							adapter.refresh(handFormularList);
						}
					});
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		initHistroyData();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Size and screen position of the range button are read here because they are known only
		// after layout, and the guide centers its highlight on them.
		int view_width = btn_range.getWidth();
		int view_height = btn_range.getHeight();

		int[] location = new int[2];
		btn_range.getLocationOnScreen(location);
		int view_x = location[0];
		int view_y = location[1];

		/* 第一个view的弹出 */
		if (popup_range_layout == null) {

			/* 第一个view的控件 */
			CustomGuideLayout custom_guide_layout = new CustomGuideLayout(activity);
			custom_guide_layout.setCenter(view_x, view_y, view_width, view_height, R.drawable.search_question_guide_1);
			custom_guide_layout.setLayoutParams(
					new ViewGroup.LayoutParams(screenWidth, screenHeight));
			popup_range_layout = new PopupWindow(activity);
			popup_range_layout.setBackgroundDrawable(new ColorDrawable( getResources().getColor(android.R.color.transparent)));
			popup_range_layout.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popup_range_layout.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popup_range_layout.setTouchable(true);
			popup_range_layout.setOutsideTouchable(true);
			popup_range_layout.setContentView(custom_guide_layout);
			custom_guide_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping anywhere on the guide closes it and updates the application's guide
					// setting.
					popup_range_layout.dismiss();
					application.hideSearchQuestionGuides(false);
				}
			});
			if (application.showSearchQuestionGuides() && !guideShow) {
				popup_range_layout.showAtLocation(btn_range, Gravity.NO_GRAVITY, 0, 0);
				guideShow = true;
			}
		}
	}
}
