/*
 * Screen where a user builds a question search from typed text plus handwritten formulas, picks a
 * grade and subject scope, and opens the results screen. onCreate loads the grade and subject
 * labels, builds the slide animations for the scope panel, then wires the views and the formula
 * list. Formulas come back from WriteInputActivity through onActivityResult, and EventBus events
 * from the scope pager move its cursor and set grade and subject. searchEvent packs the text and
 * formulas into strArray, saves a history entry to a JSON file on external storage, and starts
 * SearchQuestionResultsActivity. onResume reloads that history to feed the input's dropdown.
 */
package com.torlanex.android.qiujieda.view.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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
import com.torlanex.android.qiujieda.event.EventSearchRangeLayoutGradeChange;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class SearchQuestionActivity extends VolleyBaseActivity implements
		View.OnClickListener {
	/**
	 * Standardized query built by searchEvent and sent as the "search_content" extra.
	 */
	private String newString;
	/**
	 * Second standardized form of the same query, sent as "original_content".
	 */
	private String originalContent;
	private String[] grade_array;
	private String[] subject_array;
	/**
	 * Current subject id; subject_array is indexed by subject - 1, so the default 1 maps to its
	 * first entry.
	 */
	private int subject = 1;
	/**
	 * Current grade id, 2 or 3 in practice; grade_array is indexed by grade - 2.
	 */
	private int grade = 2;
	private AutoCompleteTextView edittext_input_keyword;
	private TextView btn_search;
	private ImageView btn_back;
	private SearchHistoryAdapter historyAdapter;
	private TextView btn_range;

	private RecyclerView grid_input_formulas;

	private LinearLayout search_question_input_layout;
	private ArrayList<HandwriteFormularInfo> handFormularList;
	private ImageView btn_insert;
	private ListView list_formulas;

	private Context context;

	private ListFormulasAdapter adapter;

	/**
	 * Set together with isRangeShow in showSearchRangeView; onClick and onKeyUp read this one,
	 * while isRangeShow guards against repeating an animation.
	 */
	private boolean boolean_search_range_show = false;

	// 搜索范围
	private LinearLayout layout_search_range;
	private ImageButton layout_search_range_hide_btn;
	private TextView search_question_range_1;
	private TextView search_question_range_2;
	private ImageView search_question_range_cursor;
	private ViewPager search_question_range_vPager;

	private SearchRangeGridViewAdapter gvjsAdapter;
	private SearchRangeGridViewAdapter gvhsAdapter;
	/**
	 * Cursor geometry: bmpW is the cursor bitmap width, offset centers it within half the screen,
	 * one is the step between pages, and currIndex is the page the cursor sits on.
	 */
	private int bmpW;
	int one = 0;
	private int offset = 0;
	private int currIndex = 0;
	private List<View> views;
	private String[] titles;

	private Animation slideShow;
	private Animation slideHide;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Guide overlay for the scope button, created only once, in onWindowFocusChanged.
	 */
	private PopupWindow popup_range_layout;
	private boolean isRangeShow = false;

	private View rootView;

	private ImageView search_guide_layout;

	/**
	 * Built by wrapStrArray: index 0 is the typed text and each later entry is a marked formula.
	 */
	private String[] strArray;
	
	/**
	 * Slides the cursor from currIndex * one to toIndex * one; for example, with one = 360 a move
	 * from page 0 to 1 goes from x 0 to x 360. setFillAfter keeps it at the end position. Tab
	 * colors then follow the pager's current item.
	 */
	public void onEventMainThread(EventSearchRangeLayoutGradeChange event) {
		int toIndex = event.getCurrentGrade();

		Animation animation = new TranslateAnimation(one * currIndex, one
				* toIndex, 0, 0);
		// Must be updated so the next animation starts where this one ends.
		currIndex = toIndex;
		animation.setFillAfter(true);
		animation.setDuration(300);
		search_question_range_cursor.startAnimation(animation);

		if (search_question_range_vPager.getCurrentItem() == 0) {
			search_question_range_1.setTextColor(Utils.getColor(context,
					R.color.nav_switcher_text_selected));
			search_question_range_2.setTextColor(Utils.getColor(context,
					R.color.nav_switcher_text_default));
		} else if (search_question_range_vPager.getCurrentItem() == 1) {
			search_question_range_2.setTextColor(Utils.getColor(context,
					R.color.nav_switcher_text_selected));
			search_question_range_1.setTextColor(Utils.getColor(context,
					R.color.nav_switcher_text_default));
		}
	}

	/**
	 * The grade is worked out from the pager page because page order is swapped for grade type 3.
	 * Example: type 3 on page 0 gives gradeId 3, so the label uses grade_array[1].
	 */
	public void onEventMainThread(EventSearchRangeLayoutSubjectChange event) {
		int gradeId;
		if (application.getUserGradeType() == 3) {
			if (search_question_range_vPager.getCurrentItem() == 0) {
				gradeId = 3;
			} else {
				gradeId = 2;
			}
		} else {
			if (search_question_range_vPager.getCurrentItem() == 0) {
				gradeId = 2;
			} else {
				gradeId = 3;
			}
		}
		int subjectId = event.getCurrentSubject();
		// Label is the scope prefix plus grade name plus subject name; subjectId 2 reads
		// subject_array[1].
		String str = context.getResources().getString(R.string.search_scope);
		str += grade_array[gradeId - 2];
		str += subject_array[subjectId - 1];
		grade = gradeId;
		subject = subjectId;
		btn_range.setText(str);
		// Picking a subject also closes the panel.
		showSearchRangeView(false);
		// historyAdapter exists only after onResume found a history file, hence the null check.
		if(historyAdapter != null)
		historyAdapter.setGradeAndSubject(gradeId, subjectId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_search_question);
		context = this;
		grade_array = context.getResources().getStringArray(R.array.grade_array);
		subject_array = context.getResources().getStringArray(
				R.array.subject_array);

		// Grade types 1 and 2 default to grade 2, any other type to grade 3.
		if (application.getUserGradeType() == 2
				|| application.getUserGradeType() == 1) {
			grade = 2;
		} else {
			grade = 3;
		}
		// Full screen size, used later to size the guide overlay.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		slideShow = AnimationUtils.loadAnimation(context,
				R.anim.down_from_the_top);
		// On start, makes the panel visible and turns to the page holding the current grade. It
		// marks the subject in that grid and passes 0 to the other, clearing its mark. btn_range
		// is disabled until the animation ends so taps can't restart it.
		slideShow.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				layout_search_range.setVisibility(View.VISIBLE);
				if (application.getUserGradeType() == 2
						|| application.getUserGradeType() == 1) {
					if (grade == 2 || grade == 1) {
						search_question_range_vPager.setCurrentItem(0);
					} else {
						search_question_range_vPager.setCurrentItem(1);
					}
				} else {
					if (grade == 2 || grade == 1) {
						search_question_range_vPager.setCurrentItem(1);
					} else {
						search_question_range_vPager.setCurrentItem(0);
					}
				}
				if (grade == 2 || grade == 1) {
					gvjsAdapter.setRankGradeAndSubject(2, subject);
					gvhsAdapter.setRankGradeAndSubject(3, 0);
				} else {
					gvhsAdapter.setRankGradeAndSubject(3, subject);
					gvjsAdapter.setRankGradeAndSubject(2, 0);
				}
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

		slideHide = AnimationUtils.loadAnimation(context,
				R.anim.up_out_of_screen);
		// The panel is set GONE only at the end, so the slide-out animation stays visible.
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
				layout_search_range.setVisibility(View.GONE);
				btn_range.setClickable(true);
			}
		});
		initViews();

		// When the symbol guide is not pending, the keyword field is made focusable right away.
		if (!application.showQuestionSymbolGuide()) {
			edittext_input_keyword.setFocusable(true);
			edittext_input_keyword.setFocusableInTouchMode(true);
		}

		initDatas();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2000 && resultCode == 2010) {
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

	/**
	 * Finds and wires the main views, then builds the formula symbol bar and the scope panel.
	 */
	private void initViews() {
		rootView = findViewById(R.id.search_question_rootView);
		btn_back = (ImageView) findViewById(R.id.search_question_btn_back);
		btn_range = (TextView) findViewById(R.id.search_question_btn_range);
		// Grade type 3 gets a different label on the scope button.
		if(application.getUserGradeType() == 3) {
			btn_range.setText(R.string.search_question);
		}
		edittext_input_keyword = (AutoCompleteTextView) findViewById(R.id.search_question_input_keyword);
		btn_insert = (ImageView) findViewById(R.id.search_question_btn_insert);
		list_formulas = (ListView) findViewById(R.id.search_question_list_formulas);
		btn_search = (TextView) findViewById(R.id.search_question_btn_search);
		grid_input_formulas = (RecyclerView) findViewById(R.id.search_question_grid_input_formulas);
		// 符号输入指引布局
		search_guide_layout = (ImageView) findViewById(R.id.search_yindao);
		search_question_input_layout = (LinearLayout) findViewById(R.id.search_question_input_layout);

		btn_back.setOnClickListener(this);
		btn_range.setOnClickListener(this);
		btn_insert.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		search_guide_layout.setOnClickListener(this);

		// 设置新手指引
		if (application.showSearchQuestionGuides()) {
			search_question_input_layout.setFocusable(true);
			search_question_input_layout.setFocusableInTouchMode(true);
		}
		// 软键盘弹出时显示符号输入栏
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Root height minus content height above 150 px is taken to mean the soft
						// keyboard is open. The symbol bar shows only then, with the guide too
						// while its flag is set.
						int heightDiff = rootView.getRootView().getHeight()
								- rootView.getHeight();
						if (heightDiff > 150) {
							grid_input_formulas.setVisibility(View.VISIBLE);
							if (application.showQuestionSymbolGuide()) {
								search_guide_layout.setVisibility(View.VISIBLE);
							}
						} else {
							grid_input_formulas.setVisibility(View.GONE);
							search_guide_layout.setVisibility(View.GONE);
						}
					}
				});
		edittext_input_keyword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// The keyboard's search action runs the same searchEvent as the search
						// button.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							searchEvent();
							handled = true;
						}
						return handled;
					}
				});

		edittext_input_keyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Search is enabled when the trimmed text is non-empty or at least one formula is
				// attached.
				if (StringUtils.isEmpty(edittext_input_keyword.getText()
						.toString().trim())
						&& ListUtils.isEmpty(handFormularList)) {
					btn_search.setEnabled(false);
				} else {
					btn_search.setEnabled(true);
				}
			}
		});
		// Starts disabled because the field and the formula list are empty at this point.
		btn_search.setEnabled(false);

		initInputFormulasView();
		initSearchRangeView();
	}

	// 显示和隐藏搜索范围布局
	private void showSearchRangeView(boolean show) {
		if (show) {
			if (isRangeShow)// true表示执行显示动画
				return;
			isRangeShow = true;

			layout_search_range.startAnimation(slideShow);
			boolean_search_range_show = true;

			btn_range
					.setBackgroundResource(R.drawable.search_range_selected_144x16);
			btn_range.setTextColor(Utils.getColor(context,
					R.color.nav_switcher_text_selected));
			edittext_input_keyword.setFocusable(false);

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					edittext_input_keyword.getWindowToken(), 0);
		} else {
			if (!isRangeShow)// false表示执行隐藏动画
				return;
			isRangeShow = false;
			layout_search_range.startAnimation(slideHide);
			boolean_search_range_show = false;

			btn_range.setBackgroundResource(R.drawable.search_range_144x16);
			btn_range.setTextColor(Utils.getColor(context,
					R.color.nav_switcher_text_default));

			edittext_input_keyword.setFocusable(true);
			edittext_input_keyword.setFocusableInTouchMode(true);
			edittext_input_keyword.requestFocus();
		}
	}

	// 初始化搜索范围
	private void initSearchRangeView() {
		layout_search_range = (LinearLayout) findViewById(R.id.search_question_layout_search_range);
		layout_search_range_hide_btn = (ImageButton) findViewById(R.id.search_question_range_hide_btn);
		search_question_range_1 = (TextView) findViewById(R.id.search_question_range_1);
		search_question_range_2 = (TextView) findViewById(R.id.search_question_range_2);
		search_question_range_cursor = (ImageView) findViewById(R.id.search_question_range_cursor);
		search_question_range_vPager = (ViewPager) findViewById(R.id.search_question_range_vPager);

		search_question_range_1.setOnClickListener(this);
		search_question_range_2.setOnClickListener(this);
		layout_search_range_hide_btn.setOnClickListener(this);

		// Example: with a 720 px screen and bmpW 320, offset = (360 - 320) / 2 = 20.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_line_320x2).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		search_question_range_cursor.setImageMatrix(matrix);

		views = new ArrayList<View>();
		// Each grid gets as many columns as it has images, so all its subjects sit in one row.
		GridView gvjs = (GridView) getLayoutInflater().inflate(
				R.layout.layout_search_question_gridview_range, null);
		gvjs.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvjsAdapter = new SearchRangeGridViewAdapter(activity,
				Utils.search_range_js_images,
				Utils.search_range_js_images_selected, 2, 1);

		gvjs.setAdapter(gvjsAdapter);
		gvjs.setNumColumns(Utils.search_range_js_images.length);
		gvjs.setOnItemClickListener(new SearchRangeOnGridItemClickListener());

		GridView gvhs = (GridView) getLayoutInflater().inflate(
				R.layout.layout_search_question_gridview_range, null);
		gvhs.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvhsAdapter = new SearchRangeGridViewAdapter(activity,
				Utils.search_range_hs_images,
				Utils.search_range_hs_images_selected, 3, 1);
		gvhs.setAdapter(gvhsAdapter);
		gvhs.setNumColumns(Utils.search_range_hs_images.length);
		gvhs.setOnItemClickListener(new SearchRangeOnGridItemClickListener());

		// Grade type 3 puts the hs grid first. This is the page order that the subject handler and
		// slideShow account for.
		if (application.getUserGradeType() == 3) {
			search_question_range_1.setText(R.string.search_question_hs);
			search_question_range_2.setText(R.string.search_question_js);
			views.add(gvhs);
			views.add(gvjs);
		} else {
			search_question_range_1.setText(R.string.search_question_js);
			search_question_range_2.setText(R.string.search_question_hs);
			views.add(gvjs);
			views.add(gvhs);
		}

		titles = getResources().getStringArray(R.array.select_school_type);
		search_question_range_vPager.setAdapter(new SearchRangeViewPagerAdapter(
				views, titles));
		search_question_range_vPager.setCurrentItem(0);

		// Computed after offset; with the numbers above, one = 20 * 2 + 320 = 360, half the
		// screen.
		one = offset * 2 + bmpW;
		search_question_range_vPager
				.setOnPageChangeListener(new SearchRangeOnPageChangeListener(
						search_question_range_vPager));
	}

	/**
	 * Horizontal bar of 20 symbol buttons; tapping one inserts the matching string from
	 * formulaStrings at the cursor.
	 */
	private void initInputFormulasView() {
		grid_input_formulas = (RecyclerView) findViewById(R.id.search_question_grid_input_formulas);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		grid_input_formulas.setLayoutManager(layoutManager);
		// Paired by position with the drawable array below, so both lists must keep the same
		// order.
		final String[] formulaStrings = new String[] { "²", "³", "^", "√", "≤",
				"≥", "≠", "_", "°", "∠", "△", "⊙", "⊥", "//", "≌", "∽", "α", "β",
				"π", "θ" };
		InputFormulasRecyclerViewAdapter adapter = new InputFormulasRecyclerViewAdapter(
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
						R.drawable.formula_15_19x19,
						R.drawable.formula_19_19x19 });
		grid_input_formulas.setAdapter(adapter);
		adapter.setOnItemClickLitener(new InputFormulasRecyclerViewAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int itemposition) {
				// Inserts at the selection start and moves the cursor forward one place. Example:
				// "ab" with the cursor at 1 plus "√" gives "a√b" with the cursor at 2.
				StringBuilder sb = new StringBuilder(
						edittext_input_keyword.getText().toString());
				int et_currentSelection = edittext_input_keyword
						.getSelectionStart();
				edittext_input_keyword.setText(sb.insert(et_currentSelection,
						formulaStrings[itemposition]).toString());
				edittext_input_keyword.setSelection(et_currentSelection + 1);
			}
		});
	}

	/**
	 * handFormularList is the list given to the adapter, and the adapter's refresh is called after
	 * each change. Tapping a formula row removes it and rechecks whether search should stay
	 * enabled.
	 */
	private void initDatas() {
		handFormularList = new ArrayList<HandwriteFormularInfo>();
		adapter = new ListFormulasAdapter(context, handFormularList);
		adapter.setFormularClickListener(new ListFormulasAdapter.FormularItemClickListener() {

			@Override
			public void onItemClickListener(int position) {
				handFormularList.remove(position);
				adapter.refresh(handFormularList);
				if (StringUtils.isEmpty(edittext_input_keyword.getText()
						.toString())
						&& ListUtils.isEmpty(handFormularList)) {
					btn_search.setEnabled(false);
				} else {
					btn_search.setEnabled(true);
				}
			}
		});
		list_formulas.setAdapter(adapter);
	}

	/**
	 * A formula is added only when its image URL is non-empty; otherwise just the button state is
	 * recomputed from the text.
	 */
	private void updateFormulas(String resultStr, String resultImgUrl) {
		if (resultImgUrl.length() > 0) {
			handFormularList.add(setHandFormularInfo(resultStr, resultImgUrl));
			adapter.refresh(handFormularList);
			btn_search.setEnabled(true);
		} else {
			if (StringUtils.isEmpty(edittext_input_keyword.getText().toString())) {
				btn_search.setEnabled(false);
			} else {
				btn_search.setEnabled(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes taps from the buttons, the guide image, the two tab labels and the panel's hide
		// button.
		switch (v.getId()) {
		case R.id.search_question_btn_back:
			// Hides the keyboard before finishing the screen.
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					edittext_input_keyword.getApplicationWindowToken(), 0);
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
			Intent intent = new Intent(context, WriteInputActivity.class);
			startActivityForResult(intent, 2000);
			break;
		case R.id.search_question_btn_search:
			searchEvent();
			break;
		case R.id.search_yindao:
			// Dismisses the symbol guide and stores the flag so it isn't shown again.
			search_guide_layout.setVisibility(View.GONE);
			application.setShowQuestionSymbolGuide(false);
			break;
		case R.id.search_question_range_1:
			search_question_range_vPager.setCurrentItem(0);
			search_question_range_1.setTextColor(Utils.getColor(context,
					R.color.nav_switcher_text_selected));
			search_question_range_2.setTextColor(Utils.getColor(context,
					R.color.nav_switcher_text_default));
			break;
		case R.id.search_question_range_2:
			search_question_range_vPager.setCurrentItem(1);
			search_question_range_2.setTextColor(Utils.getColor(context,
					R.color.nav_switcher_text_selected));
			search_question_range_1.setTextColor(Utils.getColor(context,
					R.color.nav_switcher_text_default));
			break;
		case R.id.search_question_range_hide_btn:
			showSearchRangeView(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Packs the input, builds both standardized forms, and either shows a toast when there is no
	 * content or saves history and opens the results with the current subject and grade.
	 */
	private void searchEvent() {
		wrapStrArray();
		originalContent = Utils.standardizeLatex2(strArray);
		newString = Utils.standardizeLatex(strArray);
		
		if (contentIsNull()) {
			Utils.showToast(context, R.string.search_question_nothing);
		} else {
			// History is written before the results screen starts.
			setSearchHistory(new SearchHistoryItem(subject, grade, Arrays.asList(strArray)));
			Intent intent = new Intent(context,
					SearchQuestionResultsActivity.class);
			intent.putExtra("search_content", newString);
			intent.putExtra("search_subject", subject);
			intent.putExtra("search_grade", grade);
			intent.putExtra("original_content", originalContent);
			startActivity(intent);
		}
		 
	}
	
	// 输入框文字在首位，手写公式依次在后并加上分隔标记
	private void wrapStrArray() {
		strArray = new String[handFormularList.size() + 1];
		String etStr = edittext_input_keyword.getText().toString();

		strArray[0] = etStr;
		for (int i = 0; i < handFormularList.size(); i++) {
			strArray[i + 1] = "@@#@@" + handFormularList.get(i).getResultStr();
		}
	}

	/**
	 * True when the trimmed text is empty and the formula list view has no rows.
	 */
	private boolean contentIsNull() {
		boolean value = false;
		if (edittext_input_keyword.getText().toString().trim().equals("")
				&& list_formulas.getCount() <= 0) {
			value = true;
		}
		return value;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && boolean_search_range_show) {
			showSearchRangeView(false);
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	/**
	 * Empty implementations of base-class callbacks; this screen sends no requests.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reads the history JSON from a fixed path on external storage. Returns null when the file
	 * doesn't exist; each call reads the file again and builds a new object.
	 */
	public SearchHistorys getSearchHistory() {
		String history_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/qiujieda/searchhistory/history.bat";
		File f = new File(history_path);
		if (!f.exists())
			return null;
		SearchHistorys history_result = new Gson().fromJson(
				FileUtils.readFile(history_path, "utf-8").toString(),
				SearchHistorys.class);
		return history_result;
	}

	/**
	 * Loads or creates the list. At 100 or more entries it drops the oldest (index 0), removes the
	 * first entry matching text (ignoring case), grade and subject, appends the new item last, and
	 * writes the whole list back. Example: 100 entries with one duplicate become 98, then 99 after
	 * the append.
	 */
	public void setSearchHistory(SearchHistoryItem item) {
		SearchHistorys historyList = getSearchHistory();
		if (historyList != null) {
			if (historyList.historys.size() >= 100)
				historyList.historys.remove(0);

			// 去掉重复的历史记录
			for (SearchHistoryItem shitem : historyList.historys) {
				if (shitem.toString().equalsIgnoreCase(item.toString())
						&& shitem.grade == item.grade
						&& shitem.subject == item.subject) {
					historyList.historys.remove(shitem);
					break;
				}
			}
		} else {
			historyList = new SearchHistorys();
		}

		historyList.historys.add(item);
		String history_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/qiujieda/searchhistory/history.bat";
		File f = new File(history_path);
		if (!f.exists()) {
			// Creates the folders only; writeFile then writes the file.
			f.getParentFile().mkdirs();
		}
		FileUtils.writeFile(history_path, new Gson().toJson(historyList));
	}

	/**
	 * Runs on every onResume, so the dropdown picks up searches made since. The list is reversed
	 * so the newest entry comes first. Choosing an entry restores its text and rebuilds the
	 * formula list from it.
	 */
	private void initHistroyData() {
		if (getSearchHistory() != null) {
			List<SearchHistoryItem> history = getSearchHistory().historys;
			Collections.reverse(history);
			historyAdapter = new SearchHistoryAdapter(activity, grade, subject,
					history);
			edittext_input_keyword.setAdapter(historyAdapter);
			edittext_input_keyword
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							final SearchHistoryItem item = historyAdapter
									.getItem(position);
							edittext_input_keyword.setText(item
									.getSearchContent());
							int length = item.getSearchContent().length();
							edittext_input_keyword.setSelection(length);

							handFormularList.clear();
							// Starts at 1 because index 0 holds the typed text. The marker is
							// stripped, and the image URL is a fixed prefix followed by the
							// formula text.
							for (int i = 1; i < item.strArray.size(); i++) {
								String gongshi = item.strArray.get(i).replace(
										"@@#@@", "");
								handFormularList.add(setHandFormularInfo(
										gongshi,
										"http://img.example/cgi-bin/tex.cgi?\\dpi{320}"
												+ gongshi));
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
		int view_width = btn_range.getWidth();
		int view_height = btn_range.getHeight();

		int[] location = new int[2];
		btn_range.getLocationOnScreen(location);
		int view_x = location[0];
		int view_y = location[1];

		if (popup_range_layout == null) {
			CustomGuideLayout guideLayout = new CustomGuideLayout(activity);
			guideLayout.setCenter(view_x, view_y, view_width, view_height,
					R.drawable.search_question_guide_1);
			guideLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,
					screenHeight));
			popup_range_layout = new PopupWindow(activity);
			popup_range_layout
					.setBackgroundDrawable(new ColorDrawable(getResources()
							.getColor(android.R.color.transparent)));
			popup_range_layout
					.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			popup_range_layout
					.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			popup_range_layout.setTouchable(true);
			popup_range_layout.setOutsideTouchable(true);
			popup_range_layout.setContentView(guideLayout);
			guideLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_range_layout.dismiss();
					application.hideSearchQuestionGuides(false);
				}
			});
			if (application.showSearchQuestionGuides() && !guideShow) {
				popup_range_layout.showAtLocation(btn_range, Gravity.NO_GRAVITY,
						0, 0);
				guideShow = true;
			}
		}
	}
	
	/**
	 * Keeps the guide from showing twice while this screen exists.
	 */
	private boolean guideShow = false;
	
	/**
	 * Gson container for the history file; the field name historys is the JSON key.
	 */
	class SearchHistorys {
		public SearchHistorys() {}
		List<SearchHistoryItem> historys = new ArrayList<SearchHistoryItem>();
	}

}
