/*
 * Shows ranking lists split by time range, with a drop-down panel for picking grade and subject.
 * The lower ViewPager holds one SearchRankContentFragment per time range, and a TabPageIndicator
 * shows its tabs. The panel has its own ViewPager of two icon grids, one per grade. Grade and
 * subject changes arrive as EventBus events on the main thread. A subject change works out the new
 * gradeId, hides the panel, updates the title and posts EventSearchRankSubjectChange for the
 * content fragments. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, so the handlers only run while it is alive.
 */
package com.torlanex.android.qiujieda.view.home;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.SearchRangeGridViewAdapter;
import com.torlanex.android.qiujieda.adapter.SearchRangeViewPagerAdapter;
import com.torlanex.android.qiujieda.event.EventSearchRangeLayoutGradeChange;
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

@Deprecated
public class SearchRankListActivityNew extends VolleyBaseFragmentActivity
		implements View.OnClickListener {

	/**
	 * Only 2 or 3 is ever assigned here, and the title reads grade_array[gradeId - 2], so 2 maps
	 * to index 0 and 3 maps to index 1.
	 */
	private int gradeId = 2;
	/**
	 * One-based subject number: the title reads subject_array[subjectId - 1], so subjectId 1 shows
	 * element 0.
	 */
	private int subjectId = 1;
	private String[] grade_array;
	private String[] subject_array;

	/**
	 * Distance in pixels that the grade cursor moves per panel page; it is set to offset * 2 +
	 * bmpW at the end of initSubjectRangeView.
	 */
	int one = 0;
	private int bmpW;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	int screenW = 0;

	private List<View> views;

	private LinearLayout layout_grade_subject;
	private ImageButton layout_grade_subject_hide_btn;
	private ImageView btn_back;
	private TextView btn_show_subject;
	private String[] titles;

	/**
	 * 学段图片
	 */
	private ImageView grade_cursor;

	/**
	 * 第一个学段tab
	 */
	private TextView grade_1;

	/**
	 * 第二个学段tab
	 */
	private TextView grade_2;

	/**
	 * 年级、科目选择drawer对应的viewpager
	 */
	private ViewPager subject_vPager;
	/**
	 * 排行内容对应的viewpager
	 */
	private ViewPager contentPager;

	private SearchRangeGridViewAdapter gvhsAdapter;
	private SearchRangeGridViewAdapter gvjsAdapter;

	private boolean isRangeShow = false;

	private Animation slideShow;

	private Animation slideHide;

	private SearchRankContentFragment dailyFragment = null;
	private SearchRankContentFragment weeklyFragment = null;
	private SearchRankContentFragment monthlyFragment = null;
	private SearchRankContentFragment totalFragment = null;
	private SearchRankContentFragment recommendFragment = null;

    /**
     * 选择年级变化
     * @param event  选择年级的列表坐标值 0、1
     */
	public void onEventMainThread(EventSearchRangeLayoutGradeChange event) {
		// The animation starts from the old currIndex, so currIndex must be updated only after it
		// is built. For example, with one = 360, going from page 0 to page 1 slides the cursor
		// from x 0 to x 360.
		int currentGradeIndex = event.getCurrentGrade();
		Animation animation = new TranslateAnimation(one * currIndex, one
                * currentGradeIndex, 0, 0);
		currIndex = currentGradeIndex;
		animation.setFillAfter(true);
		// true:图片停在动画结束位置
		animation.setDuration(300);
		grade_cursor.startAnimation(animation);
		// The tab colours follow the panel pager's current page, not the index carried by the
		// event.
		if(subject_vPager.getCurrentItem() == 0){
			grade_1.setTextColor(Utils.getColor(activity,
					R.color.nav_switcher_text_selected));
			grade_2.setTextColor(Utils.getColor(activity,
					R.color.nav_switcher_text_default));
		}else if(subject_vPager.getCurrentItem() == 1){
			grade_2.setTextColor(Utils.getColor(activity,
					R.color.nav_switcher_text_selected));
			grade_1.setTextColor(Utils.getColor(activity,
					R.color.nav_switcher_text_default));
		}
	}

    /**
     * 科目发生变化的事件响应
     * @param event  传入一个对象
     */
	public void onEventMainThread(EventSearchRangeLayoutSubjectChange event) {
        //设置当前的年级
		if(application.getUserGradeType() == 3){
			if(subject_vPager.getCurrentItem() == 0){
				gradeId = 3;
			}else{
				gradeId = 2;
			}
		}else{
			if(subject_vPager.getCurrentItem() == 0){
				gradeId = 2;
			}else{
				gradeId = 3;
			}
		}
		// For example, gradeId 3 and subjectId 2 build the title from grade_array[1] and
		// subject_array[1].
		subjectId = event.getCurrentSubject();
        //隐藏或者是关闭侧边栏
		showSearchRangeView(false);
        //设置标题栏中的年级科目的显示,
		btn_show_subject.setText(activity.getResources().
				getString(R.string.search_rank_title)
				+ grade_array[gradeId - 2] + subject_array[subjectId- 1]);
        //通知排行内容更新年级科目
		EventBus.getDefault().post(new EventSearchRankSubjectChange(gradeId, subjectId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //需要保持在整个的生命周期中，一定保持正好的注册和反注册
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_search_rank_list_new);
		grade_array = activity.getResources().getStringArray(R.array.grade_array);
		subject_array = activity.getResources().getStringArray(R.array.subject_array);
		// Picks the starting grade from the user's grade type: types 1 and 2 start at 2, and any
		// other value starts at 3.
		if(application.getUserGradeType() == 2
				|| application.getUserGradeType() == 1){
			gradeId = 2;
		}else{
			gradeId = 3;
		}

		//侧边栏的出现效果
		slideShow = AnimationUtils.loadAnimation(activity,
				R.anim.down_from_the_top); //from top to down
		// The panel becomes visible as the slide-in starts. Its page and grid selection are then
		// synced to the current gradeId and subjectId, and the title button is disabled until the
		// animation ends so it cannot start a second animation part way through.
		slideShow.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				layout_grade_subject.setVisibility(View.VISIBLE);
                //刷新选中的内容部分
				if(application.getUserGradeType() == 2 || application.getUserGradeType() == 1){
					// Chooses the page that holds the grid for the current grade, using the same
					// order as initSubjectRangeView.
					if(gradeId == 2 || gradeId == 1){
						subject_vPager.setCurrentItem(0);
					}else{
						subject_vPager.setCurrentItem(1);
					}
				}else{
					if(gradeId == 2 || gradeId == 1){
						subject_vPager.setCurrentItem(1);
					}else{
						subject_vPager.setCurrentItem(0);
					}
				}
				//高中和初中的年级科目选择
				if(gradeId == 2 || gradeId == 1){
					gvjsAdapter.setRankGradeAndSubject(2, subjectId);
					gvhsAdapter.setRankGradeAndSubject(3, 0);
				}else{
					gvhsAdapter.setRankGradeAndSubject(3, subjectId);
					gvjsAdapter.setRankGradeAndSubject(2, 0);
				}
				btn_show_subject.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE hides the time tabs while the panel covers them but keeps their layout
				// space.
				indicator.setVisibility(View.INVISIBLE);
				btn_show_subject.setClickable(true);
			}
		});
		slideHide = AnimationUtils.loadAnimation(activity,
				R.anim.up_out_of_screen); //from bottom to up
		// The panel is set to GONE only when the slide-out ends, so it stays visible while it
		// moves off screen; the time tabs come back as soon as it starts.
		slideHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				indicator.setVisibility(View.VISIBLE);
				btn_show_subject.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layout_grade_subject.setVisibility(View.GONE);
				btn_show_subject.setClickable(true);
			}
		});

		initViews();
	}

	private String[] timesArray;
	private RankTimeAdapter adapter;
	private TabPageIndicator indicator;

	/**
	 * The views must be found before initSubjectRangeView and initTimeRangeView run, because both
	 * use them. initTimeRangeView also assigns the indicator that the panel animation listeners
	 * use.
	 */
	private void initViews() {
        btn_back = (ImageView) findViewById(R.id.search_rank_btn_back);

		btn_show_subject = (TextView) findViewById(R.id.search_rank_btn_show_subject); //显示某个年级的某个科目
		// For grade type 3 the title is replaced with a fixed string; otherwise it keeps the text
		// from the layout until a subject is chosen.
		if(application.getUserGradeType() == 3){
			btn_show_subject.setText(R.string.search_rank_list);
		}
		layout_grade_subject = (LinearLayout) findViewById(R.id.search_rank_search_subject);
		grade_1 = (TextView) layout_grade_subject
				.findViewById(R.id.search_question_range_1);
		grade_2 = (TextView) layout_grade_subject
				.findViewById(R.id.search_question_range_2);
		grade_cursor = (ImageView) layout_grade_subject
				.findViewById(R.id.search_question_range_cursor);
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
		grade_1.setOnClickListener(this);
		grade_2.setOnClickListener(this);
		// 动画初始化
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_line_320x2).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor within half the screen width. For example, screenW 720 and bmpW 320
		// give offset (360 - 320) / 2 = 20, and then one = 20 * 2 + 320 = 360.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		grade_cursor.setImageMatrix(matrix);// 设置动画初始位置

		// 年级、科目选择
		views = new ArrayList<View>();
		// 给ViewPager添加GridView列表
		GridView gvjs = (GridView) getLayoutInflater().inflate(
				R.layout.layout_search_question_gridview_range, null);
		// 设置GridView点击背景为transparent
		gvjs.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Setting the column count to the number of images below puts every subject icon in a
		// single row.
		gvjsAdapter = new SearchRangeGridViewAdapter(activity,
				Utils.search_range_js_images,
				Utils.search_range_js_images_selected, 0, 0);
		gvjs.setAdapter(gvjsAdapter);
		gvjs.setNumColumns(Utils.search_range_js_images.length);
		// Each grid gets its own listener instance.
		SearchRangeOnGridItemClickListener onGridItemClickListener = new SearchRangeOnGridItemClickListener();
		gvjs.setOnItemClickListener(onGridItemClickListener);
		
		GridView gvhs = (GridView) getLayoutInflater().inflate(
				R.layout.layout_search_question_gridview_range, null);
		// 设置GridView点击背景为transparent
		gvhs.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvhsAdapter = new SearchRangeGridViewAdapter(activity,
				Utils.search_range_hs_images,
				Utils.search_range_hs_images_selected, 0, 0);
		gvhs.setAdapter(gvhsAdapter);
		gvhs.setNumColumns(Utils.search_range_hs_images.length);
		onGridItemClickListener = new SearchRangeOnGridItemClickListener();
		gvhs.setOnItemClickListener(onGridItemClickListener);
		// The tab labels and page order are swapped together, so grade_1 always names page 0 and
		// grade_2 names page 1.
		if(application.getUserGradeType() == 2
				|| application.getUserGradeType() == 1){
			grade_1.setText(R.string.search_question_js);
			grade_2.setText(R.string.search_question_hs);
			views.add(gvjs);
			views.add(gvhs);
		}else{
			grade_1.setText(R.string.search_question_hs);
			grade_2.setText(R.string.search_question_js);
			views.add(gvhs); 
			views.add(gvjs);
		}

		titles = this.getResources().getStringArray(R.array.select_school_type);

		subject_vPager.setAdapter(new SearchRangeViewPagerAdapter(views, titles));
		subject_vPager.setCurrentItem(0); //默认显示第一页
		
		// The cursor moves one half screen per page, because offset * 2 + bmpW equals screenW / 2
		// when the division is exact.
		one = offset * 2 + bmpW;// 设置动画条移动一个位置的距离
		subject_vPager.setOnPageChangeListener(new SearchRangeOnPageChangeListener(
				subject_vPager));
	}
	
	// 显示隐藏年级学科选择
	private void showSearchRangeView(boolean show) {
		if (show) {
			if (!isRangeShow) {
				isRangeShow = true;

				// The title button gets the selected background and text colour while the panel is
				// open, and the default ones when it closes.
				layout_grade_subject.startAnimation(slideShow);

				btn_show_subject
						.setBackgroundResource(R.drawable.search_range_selected_144x16);
				btn_show_subject.setTextColor(Utils.getColor(activity,
						R.color.nav_switcher_text_selected));
			}
		} else {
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
	
	/**
	 * The number of time-range pages and their tab titles both come from timesArray, and the
	 * indicator follows contentPager.
	 */
	private void initTimeRangeView(){
		timesArray = activity.getResources().getStringArray(R.array.search_rank_time_array);
		contentPager = (ViewPager) findViewById(R.id.search_rank_pager);
		adapter = new RankTimeAdapter(getSupportFragmentManager());
		contentPager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.search_rank_indicator);
		indicator.setViewPager(contentPager);	
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// 返回，年级学科展开时先收起
		case R.id.search_rank_btn_back:
			// Back collapses an open panel first, and only finishes the activity when the panel is
			// not visible.
			if(layout_grade_subject.getVisibility() == View.VISIBLE){
				showSearchRangeView(false);
			}else{
				finish();
			}
			break;
		// 展开、收起年级学科
		case R.id.search_rank_btn_show_subject:
			// Uses the panel's visibility rather than isRangeShow to decide whether to open or
			// close it.
			if(layout_grade_subject.getVisibility() == View.VISIBLE){
				showSearchRangeView(false);
			}else{
				showSearchRangeView(true);
			}
			break;
		// 年级
		case R.id.search_question_range_1:
			// Tapping a grade tab only switches the panel page and tab colours; gradeId is changed
			// only when a subject event arrives.
			subject_vPager.setCurrentItem(0);
			grade_1.setTextColor(Utils.getColor(activity,
					R.color.nav_switcher_text_selected));
			grade_2.setTextColor(Utils.getColor(activity,
					R.color.nav_switcher_text_default));
			break;
		case R.id.search_question_range_2:
			subject_vPager.setCurrentItem(1);
			grade_2.setTextColor(Utils.getColor(activity,
					R.color.nav_switcher_text_selected));
			grade_1.setTextColor(Utils.getColor(activity,
					R.color.nav_switcher_text_default));
			break;

		// 学科-收起
		case R.id.search_question_range_hide_btn:
			showSearchRangeView(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed while the panel is visible, so it closes the panel instead of
		// leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& layout_grade_subject.getVisibility() == View.VISIBLE) {
			showSearchRangeView(false);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The base activity's request callbacks are left empty here.
	 */
	@Override
	public void response(String result, int requestType) {
		
	}

	@Override
	public void repeatRequest(int type) {
		
	}

	@Override
	public void beforeLogin() {
		
	}
	
	/**
	 * Unregistering matches the register call in onCreate, so no events are delivered after
	 * destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Builds each time-range fragment on first request and keeps it in the activity's fields, so
	 * later calls return the same instance. Each fragment receives the gradeId and subjectId
	 * current when it was created, plus its page position. Later grade or subject changes reach it
	 * through EventSearchRankSubjectChange.
	 */
	class RankTimeAdapter extends FragmentPagerAdapter {
		Bundle rankDailyBundle = new Bundle();
		Bundle rankWeeklyBundle = new Bundle();
		Bundle rankMonthlyBundle = new Bundle();
		Bundle rankTotalBundle = new Bundle();
		Bundle rankRecommendBundle = new Bundle();

		public RankTimeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position){
			Fragment currentFragment = null;
			// Positions 0 to 4 map to daily, weekly, monthly, total and recommend; any other
			// position returns null.
			switch(position){
			case 0:
				if(dailyFragment != null){
					currentFragment = dailyFragment;
				}else{
					// Each position has its own Bundle, so fragments never share argument objects.
					rankDailyBundle.putInt("gradeId", gradeId);
					rankDailyBundle.putInt("subjectId", subjectId);
					rankDailyBundle.putInt("position", position);

					dailyFragment = new SearchRankContentFragment();
					dailyFragment.setArguments(rankDailyBundle);  //使用设置参数的方法传递参数到子Fragment中
					
					currentFragment = dailyFragment;
				}
				break;
			case 1:
				if(weeklyFragment != null){
					currentFragment = weeklyFragment;
				}else{
					rankWeeklyBundle.putInt("gradeId", gradeId);
					rankWeeklyBundle.putInt("subjectId", subjectId);
					rankWeeklyBundle.putInt("position", position);

					weeklyFragment = new SearchRankContentFragment();
					weeklyFragment.setArguments(rankWeeklyBundle);  //使用设置参数的方法传递参数到子Fragment中
					
					currentFragment = weeklyFragment;
				}
				break;
			case 2:
				if(monthlyFragment != null){
					currentFragment = monthlyFragment;
				}else{
					rankMonthlyBundle.putInt("gradeId", gradeId);
					rankMonthlyBundle.putInt("subjectId", subjectId);
					rankMonthlyBundle.putInt("position", position);

					monthlyFragment = new SearchRankContentFragment();
					monthlyFragment.setArguments(rankMonthlyBundle);  //使用设置参数的方法传递参数到子Fragment中
					
					currentFragment = monthlyFragment;
				}
				break;
			case 3:
				if(totalFragment != null){
					currentFragment = totalFragment;
				}else{
					rankTotalBundle.putInt("gradeId", gradeId);
					rankTotalBundle.putInt("subjectId", subjectId);
					rankTotalBundle.putInt("position", position);

					totalFragment = new SearchRankContentFragment();
					totalFragment.setArguments(rankTotalBundle);  //使用设置参数的方法传递参数到子Fragment中
					
					currentFragment = totalFragment;
				}
				break;
			case 4:
				if(recommendFragment != null){
					currentFragment = recommendFragment;
				}else{
					rankRecommendBundle.putInt("gradeId", gradeId);
					rankRecommendBundle.putInt("subjectId", subjectId);
					rankRecommendBundle.putInt("position", position);

					recommendFragment = new SearchRankContentFragment();
					recommendFragment.setArguments(rankRecommendBundle);  //使用设置参数的方法传递参数到子Fragment中
					
					currentFragment = recommendFragment;
				}
				break;
			}
			return currentFragment;
		}

		// ViewPagerIndicator需要以下两个函数为其提供数据
		@Override
		public CharSequence getPageTitle(int position) {
			// Tab titles come straight from timesArray, so its order must match the positions
			// above.
			return timesArray[position];
		}

		@Override
		public int getCount() {
			return timesArray.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Delegates to FragmentPagerAdapter.
			super.destroyItem(container, position, object);
		}
	}
}
