/*
 * Shows a ranking screen with two parts: a tabbed pager of ranking fragments whose tabs come from
 * a time-range string array, and a slide-down panel for picking grade and subject. The panel holds
 * one single-row grid per grade inside a second pager. A subject choice arrives as an
 * EventSearchRangeLayoutSubjectChange on the main thread; the handler updates gradeId and
 * subjectId, hides the panel, relabels the title button and reposts the choice as
 * EventSearchRankSubjectChange. The two animation listeners switch panel and tab visibility and
 * lock the title button while they run.
 */
package com.torlanex.android.qiujieda.view.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.SearchRangeGridViewAdapter;
import com.torlanex.android.qiujieda.adapter.SearchRangeViewPagerAdapter;
import com.torlanex.android.qiujieda.event.EventSearchRangeLayoutSubjectChange;
import com.torlanex.android.qiujieda.event.EventSearchRankSubjectChange;
import com.torlanex.android.qiujieda.fragment.SearchRankContentFragment;
import com.torlanex.android.qiujieda.listener.SearchRangeOnGridItemClickListener;
import com.torlanex.android.qiujieda.listener.SearchRangeOnPageChangeListener;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.zanlabs.widget.infiniteviewpager.indicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchRankListActivityNew2 extends VolleyBaseFragmentActivity
		implements View.OnClickListener {
	private ImageView btn_back;
	private LinearLayout layout_grade_subject;
	private ViewPager subject_vPager;
	private ImageButton layout_grade_subject_hide_btn;

	private TextView btn_show_subject;
	// 模块名称
	private String[] grade_array, subject_array;

	// 模块id
	private int gradeId = 2, subjectId = 1;

	// 动画变量
	private Animation slideShow, slideHide;
	// 定义视图是否显示
	private boolean isRangeShow = false;
	/**
	 * One GridView per grade, in the same order as titles, so page i is grade i + 1.
	 */
	private List<View> views;
	private String[] titles;
	private TabPageIndicator gradeIndicator;
	private SearchRangeGridViewAdapter gvpsAdapter, gvjsAdapter, gvhsAdapter;

	/** 时间查询 */
	private String[] timesArray;

	private ViewPager contentPager;

	private TabPageIndicator indicator;
	private RankTimeAdapter adapter;

	/**
	 * Each fragment is created once by RankTimeAdapter and then reused for its tab position.
	 */
	private SearchRankContentFragment dailyFragment = null,
			weeklyFragment = null, monthlyFragment = null,
			totalFragment = null, recommendFragment = null;

	/**
	 * gradeId comes from the grade page currently shown, not from the event. Example: page 2 plus
	 * subject 3 gives gradeId 3, and the label uses grade_array[2] and subject_array[2].
	 */
	public void onEventMainThread(EventSearchRangeLayoutSubjectChange event) {
		gradeId = subject_vPager.getCurrentItem() + 1;
		subjectId = event.getCurrentSubject();
		showSearchRangeView(false);
		btn_show_subject.setText(activity.getResources().getString(
				R.string.search_rank_title)
				+ grade_array[gradeId - 1]
				+ subject_array[subjectId - 1]);
		// Re-broadcasts the new pair to any subscriber after the label is updated.
		EventBus.getDefault().post(
				new EventSearchRankSubjectChange(gradeId, subjectId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any view exists; a matching unregister happens in onDestroy.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_search_rank_list_new);

		grade_array = activity.getResources().getStringArray(
				R.array.select_school_type);
		subject_array = activity.getResources().getStringArray(
				R.array.subject_array);

		// User grade type 3 maps to grade 3 and type 1 to grade 1; any other value keeps the
		// default grade 2.
		if (application.getUserGradeType() == 3) {
			gradeId = 3;
		} else if (application.getUserGradeType() == 1) {
			gradeId = 1;
		} else {
			gradeId = 2;
		}
		slideShow = AnimationUtils.loadAnimation(activity,
				R.anim.down_from_the_top);
		// These listeners use the grid adapters and indicators created later in initViews. They
		// are safe only because an animation cannot start before onCreate has finished.
		slideShow.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				layout_grade_subject.setVisibility(View.VISIBLE);

				// Only the current grade's grid gets the real subjectId; the other two get subject
				// 0.
				if (gradeId == 1) {
					gvpsAdapter.setRankGradeAndSubject(1, subjectId);
					gvjsAdapter.setRankGradeAndSubject(2, 0);
					gvhsAdapter.setRankGradeAndSubject(3, 0);
				} else if (gradeId == 2) {
					gvpsAdapter.setRankGradeAndSubject(1, 0);
					gvjsAdapter.setRankGradeAndSubject(2, subjectId);
					gvhsAdapter.setRankGradeAndSubject(3, 0);
				} else {
					gvpsAdapter.setRankGradeAndSubject(1, 0);
					gvjsAdapter.setRankGradeAndSubject(2, 0);
					gvhsAdapter.setRankGradeAndSubject(3, subjectId);
				}

				gradeIndicator.setCurrentItem(gradeId - 1);

				// Locks the title button for the duration of the animation so repeated taps cannot
				// restart it midway.
				btn_show_subject.setClickable(false);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				// INVISIBLE hides the time tabs while keeping their layout space, so the content
				// pager does not shift.
				indicator.setVisibility(View.INVISIBLE);
				btn_show_subject.setClickable(true);
			}
		});
		slideHide = AnimationUtils.loadAnimation(activity,
				R.anim.up_out_of_screen);
		slideHide.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				indicator.setVisibility(View.VISIBLE);
				btn_show_subject.setClickable(false);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				// GONE is set only after the slide-up finishes, so the panel stays VISIBLE while
				// it animates out.
				layout_grade_subject.setVisibility(View.GONE);
				btn_show_subject.setClickable(true);
			}
		});

		initViews();
	}

	private void initViews() {
		btn_back = (ImageView) findViewById(R.id.search_rank_btn_back);
		btn_show_subject = (TextView) findViewById(R.id.search_rank_btn_show_subject);

		// Other grade types keep the label text defined in the layout.
		if (application.getUserGradeType() == 3) {
			btn_show_subject.setText(R.string.search_rank_list);
		} else if (application.getUserGradeType() == 1) {
			btn_show_subject.setText(R.string.search_rank_list1);
		}

		layout_grade_subject = (LinearLayout) findViewById(R.id.search_rank_search_subject);
		// The grade pager and hide button are looked up inside the panel rather than the whole
		// window.
		subject_vPager = (ViewPager) layout_grade_subject
				.findViewById(R.id.search_question_range_vPager);
		layout_grade_subject_hide_btn = (ImageButton) layout_grade_subject
				.findViewById(R.id.search_question_range_hide_btn);

		btn_back.setOnClickListener(this);
		btn_show_subject.setOnClickListener(this);
		layout_grade_subject_hide_btn.setOnClickListener(this);

		initSubjectRangeView();
		initTimeRangeView();
	}

	private void initSubjectRangeView() {
		// 填充ViewPager的数据适配器
		views = new ArrayList<View>();

		GridView gvps = (GridView) getLayoutInflater().inflate(
				R.layout.layout_search_question_gridview_range, null);
		gvps.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置拖动背景为透明
		gvpsAdapter = new SearchRangeGridViewAdapter(activity,
				Utils.search_range_ps_images,
				Utils.search_range_ps_images_selected, 1, 1);
		gvps.setAdapter(gvpsAdapter);
		// Setting the column count to the image count lays each grade's subjects out as a single
		// row.
		gvps.setNumColumns(Utils.search_range_ps_images.length);
		gvps.setOnItemClickListener(new SearchRangeOnGridItemClickListener());

		GridView gvjs = (GridView) getLayoutInflater().inflate(
				R.layout.layout_search_question_gridview_range, null);
		gvjs.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置拖动背景为透明
		gvjsAdapter = new SearchRangeGridViewAdapter(activity,
				Utils.search_range_js_images,
				Utils.search_range_js_images_selected, 2, 1);
		gvjs.setAdapter(gvjsAdapter);
		gvjs.setNumColumns(Utils.search_range_js_images.length);
		gvjs.setOnItemClickListener(new SearchRangeOnGridItemClickListener());

		GridView gvhs = (GridView) getLayoutInflater().inflate(
				R.layout.layout_search_question_gridview_range, null);
		gvhs.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置拖动背景为透明
		gvhsAdapter = new SearchRangeGridViewAdapter(activity,
				Utils.search_range_hs_images,
				Utils.search_range_hs_images_selected, 3, 1);
		gvhs.setAdapter(gvhsAdapter);
		gvhs.setNumColumns(Utils.search_range_hs_images.length);
		gvhs.setOnItemClickListener(new SearchRangeOnGridItemClickListener());

		views.add(gvps);
		views.add(gvjs);
		views.add(gvhs);

		// Uses the same resource as grade_array, keeping page titles aligned with gradeId - 1.
		titles = getResources()
				.getStringArray(R.array.select_school_type);

		gradeIndicator = (TabPageIndicator) findViewById(R.id.grade_indicator);
		subject_vPager.setAdapter(new SearchRangeViewPagerAdapter(views, titles));
		gradeIndicator.setViewPager(subject_vPager);
		gradeIndicator
				.setOnPageChangeListener(new SearchRangeOnPageChangeListener(subject_vPager));
		// Opens the panel on the user's grade page, using the gradeId chosen in onCreate.
		gradeIndicator.setCurrentItem(gradeId - 1);
	}

	private void showSearchRangeView(boolean show) {
		if (show) {// 显示
			// The guard prevents restarting the slide animation when the panel is already in the
			// requested state.
			if (!isRangeShow) {
				isRangeShow = true;
				layout_grade_subject.startAnimation(slideShow);
				btn_show_subject
						.setBackgroundResource(R.drawable.search_range_selected_144x16);
				btn_show_subject.setTextColor(Utils.getColor(activity,
						R.color.nav_switcher_text_selected));
			}
		} else {// 隐藏
			if (isRangeShow) {
				isRangeShow = false;
				layout_grade_subject.startAnimation(slideHide);
				btn_show_subject
						.setBackgroundResource(R.drawable.search_range_144x16);
				btn_show_subject.setTextColor(Utils.getColor(activity,
						R.color.nav_switcher_text_default));
			}
		}
	}

	private void initTimeRangeView() {
		// Must be loaded before the adapter is attached, because getCount and getPageTitle read
		// it.
		timesArray = activity.getResources().getStringArray(
				R.array.search_rank_time_array);

		contentPager = (ViewPager) findViewById(R.id.search_rank_pager);
		adapter = new RankTimeAdapter(getSupportFragmentManager());
		contentPager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.search_rank_indicator);
		indicator.setViewPager(contentPager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_rank_btn_back:
			// Back first closes an open panel and only leaves the screen when the panel is already
			// gone.
			if (layout_grade_subject.getVisibility() == View.VISIBLE) {
				showSearchRangeView(false);
			} else {
				finish();
			}
			break;
		case R.id.search_rank_btn_show_subject:
			// Decides by actual visibility, so a panel still visible gets hidden. Taps during
			// animations are blocked by the listeners.
			if (layout_grade_subject.getVisibility() == View.VISIBLE) {
				showSearchRangeView(false);
			} else {
				showSearchRangeView(true);
			}
			break;
		case R.id.search_question_range_hide_btn:
			showSearchRangeView(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 捕获返回键
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b;
		// Returning true consumes the back key-up, so the base class never handles it and the
		// activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& layout_grade_subject.getVisibility() == View.VISIBLE) {
			// 选择面板显示时只关闭面板
			showSearchRangeView(false);
			b = true;
		} else {
			b = super.onKeyUp(keyCode, event);
		}
		return b;
	}

	@Override
	public void response(String result, int actionId) {

	}

	@Override
	public void repeatRequest(int actionId) {

	}

	@Override
	public void beforeLogin() {}

	class RankTimeAdapter extends FragmentPagerAdapter {
		/**
		 * One Bundle per tab. Its values are written only when that tab's fragment is first built.
		 */
		Bundle rankDailyBundle = new Bundle();
		Bundle rankWeeklyBundle = new Bundle();
		Bundle rankMonthlyBundle = new Bundle();
		Bundle rankTotalBundle = new Bundle();
		Bundle rankRecommendBundle = new Bundle();

		public RankTimeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter asks for an item only when no fragment exists yet for that
			// position. Returning the cached field keeps one instance per tab.
			Fragment fragment = null;

			switch (position) {
			case 0:
				if (dailyFragment != null) {
					fragment = dailyFragment;
				} else {
					// The fragment receives gradeId and subjectId as they are at creation time. A
					// later change reaches it only through the posted event, not through these
					// arguments.
					rankDailyBundle.putInt("gradeId", gradeId);
					rankDailyBundle.putInt("subjectId", subjectId);
					rankDailyBundle.putInt("position", position);

					dailyFragment = new SearchRankContentFragment();
					dailyFragment.setArguments(rankDailyBundle);
					fragment = dailyFragment;
				}
				break;
			case 1:
				if (weeklyFragment != null) {
					fragment = weeklyFragment;
				} else {
					rankWeeklyBundle.putInt("gradeId", gradeId);
					rankWeeklyBundle.putInt("subjectId", subjectId);
					rankWeeklyBundle.putInt("position", position);

					weeklyFragment = new SearchRankContentFragment();
					weeklyFragment.setArguments(rankWeeklyBundle);
					fragment = weeklyFragment;
				}
				break;
			case 2:
				if (monthlyFragment != null) {
					fragment = monthlyFragment;
				} else {
					rankMonthlyBundle.putInt("gradeId", gradeId);
					rankMonthlyBundle.putInt("subjectId", subjectId);
					rankMonthlyBundle.putInt("position", position);

					monthlyFragment = new SearchRankContentFragment();
					monthlyFragment.setArguments(rankMonthlyBundle);
					fragment = monthlyFragment;
				}
				break;
			case 3:
				if (totalFragment != null) {
					fragment = totalFragment;
				} else {
					rankTotalBundle.putInt("gradeId", gradeId);
					rankTotalBundle.putInt("subjectId", subjectId);
					rankTotalBundle.putInt("position", position);

					totalFragment = new SearchRankContentFragment();
					totalFragment.setArguments(rankTotalBundle);
					fragment = totalFragment;
				}
				break;
			case 4:
				if (recommendFragment != null) {
					fragment = recommendFragment;
				} else {
					rankRecommendBundle.putInt("gradeId", gradeId);
					rankRecommendBundle.putInt("subjectId", subjectId);
					rankRecommendBundle.putInt("position", position);

					recommendFragment = new SearchRankContentFragment();
					recommendFragment.setArguments(rankRecommendBundle);
					fragment = recommendFragment;
				}
				break;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position comes from the pager and stays below getCount, so it is within timesArray.
			return timesArray[position];
		}

		@Override
		public int getCount() {
			return timesArray.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// FragmentPagerAdapter detaches rather than removes the fragment, so the cached
			// instance can be reattached later.
			super.destroyItem(container, position, object);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the bus stops delivering events to this
		// finished activity.
		EventBus.getDefault().unregister(this);
	}
}
