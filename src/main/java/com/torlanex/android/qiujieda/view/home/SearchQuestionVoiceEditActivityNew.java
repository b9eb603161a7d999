/*
 * Lets the user edit recognised voice text, optionally narrow it to a grade and subject, and then
 * open the question search results. onCreate reads the text from the intent, picks the starting
 * grade from the user's grade type and builds the two slide animations before initViews wires the
 * views. The range panel holds three grade pages of subject grids. A subject pick arrives as an
 * EventBus event that updates the shared grade and subject fields and hides the panel. The search
 * button forwards the trimmed text together with those two fields to
 * SearchQuestionResultsActivity.
 */
package com.torlanex.android.qiujieda.view.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.InputFormulasRecyclerViewAdapter;
import com.torlanex.android.qiujieda.adapter.SearchRangeGridViewAdapter;
import com.torlanex.android.qiujieda.adapter.SearchRangeViewPagerAdapter;
import com.torlanex.android.qiujieda.event.EventSearchRangeLayoutSubjectChange;
import com.torlanex.android.qiujieda.listener.SearchRangeOnGridItemClickListener;
import com.torlanex.android.qiujieda.listener.SearchRangeOnPageChangeListener;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.zanlabs.widget.infiniteviewpager.indicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so subject-change events reach
 * onEventMainThread only while the activity exists.
 */
public class SearchQuestionVoiceEditActivityNew extends VolleyBaseFragmentActivity implements View.OnClickListener {
    private View rootView;
    private String[] grade_array;
    private String[] subject_array;
    private ImageView btn_back;
    private ImageView btn_close;
    private TextView btn_range;
    private EditText edittext_input_keyword;
    private TextView btn_search;
    private RecyclerView grid_input_formulas;
    private LinearLayout layout_search_range;
    /**
     * Set and cleared together with isRangeShow inside showSearchRangeView; onClick and onKeyUp
     * read this copy to decide whether the panel is open.
     */
    private boolean boolean_search_range_show = false;
    private Animation slideShow;
    private Animation slideHide;

    private ImageButton layout_search_range_hide_btn;
    private ViewPager search_question_range_vPager;
    private TabPageIndicator gradeIndicator;
    private List<View> views;
    private String[] titles;
    private SearchRangeGridViewAdapter gvpsAdapter, gvjsAdapter, gvhsAdapter;
    /**
     * Subject number starting at 1; onEventMainThread uses subject - 1 to index subject_array.
     */
    private int subject = 1;// 默认科目为1
    /**
     * Grade 1 to 3, matching range pager page grade - 1 (primary, junior, senior).
     */
    private int grade = 2;// 默认年级为2 初中
    private String voice_content;
    /**
     * Guards showSearchRangeView so a repeated show or hide call does not restart the animation or
     * redo the focus and keyboard changes.
     */
    private boolean isRangeShow = false;//搜索范围布局是否显示，已显示为true,否则为false

    /**
     * Runs on the main thread when a grid item posts a subject change. The grade is taken from the
     * pager's current page rather than from the event. Example: with page 1 showing and subject 2
     * picked, the label becomes search_scope + grade_array[1] + subject_array[1], grade becomes 2
     * and subject becomes 2.
     */
    public void onEventMainThread(EventSearchRangeLayoutSubjectChange event) {
        int gradeId = search_question_range_vPager.getCurrentItem();
        int subjectId = event.getCurrentSubject();
        String str = getResources().getString(R.string.search_scope);
        str += grade_array[gradeId];
        str += subject_array[subjectId - 1];
        // Page indices start at 0 but grades start at 1, hence the + 1.
        grade = gradeId + 1;
        subject = subjectId;
        btn_range.setText(str);
        // Closes the panel once a subject is picked; the slideHide listener clears its visibility
        // when the animation ends.
        showSearchRangeView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any view exists; events can only come from the range grids, which are
        // built later in initViews.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_search_question_voice_edit);
        grade_array = getResources().getStringArray(R.array.select_school_type);
        subject_array = getResources().getStringArray(R.array.subject_array);
        // Must be non-null, because initViews places the cursor using its length.
        voice_content = getIntent().getStringExtra("voice_content");
        // 获取用户选择年级

        if (application.getUserGradeType() == 3) {
            grade = 3;
        } else if (application.getUserGradeType() == 1) {
            grade = 1;
        } else {
            grade = 2;
        }
        // 搜索范围布局从上方动画显示
        slideShow = AnimationUtils.loadAnimation(activity, R.anim.down_from_the_top);
        // The listener refers to adapters and views that initViews creates later; this works
        // because it only runs once an animation starts.
        slideShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start so the panel is seen while sliding in.
                layout_search_range.setVisibility(View.VISIBLE);
                // Only the grid of the current grade receives the current subject; the other two
                // receive 0. Example: grade 3 with subject 4 gives (1, 0), (2, 0) and (3, 4).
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
                //根据用户进行显示相对应界面布局
                gradeIndicator.setCurrentItem(grade - 1);
                // Disabling the range button while the panel slides keeps a second tap from
                // starting the opposite animation mid-way.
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
        // 搜索范围布局向上动画隐藏
        slideHide = AnimationUtils.loadAnimation(activity, R.anim.up_out_of_screen);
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
                // Gone only at the end, so the panel stays drawn while it slides out.
                layout_search_range.setVisibility(View.GONE);
                btn_range.setClickable(true);
            }
        });
        // Runs last so that grade and voice_content are already set when the views read them.
        initViews();
    }

    @Override
    protected void onResume() {
        // Page start and end are paired through onResume and onPause, using the class's simple
        // name as the page key.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
    }

    private void initViews() {
        rootView = findViewById(R.id.search_question_voice_rootView);
        btn_back = (ImageView) findViewById(R.id.search_question_voice_btn_back);
        btn_close = (ImageView) findViewById(R.id.search_question_voice_btn_close);
        btn_range = (TextView) findViewById(R.id.search_question_voice_btn_range);
        // Grade types 1 and 3 get their own label; any other type keeps the text from the layout.
        if (application.getUserGradeType() == 3) {
            btn_range.setText(R.string.search_question);
        } else if (application.getUserGradeType() == 1) {
            btn_range.setText(R.string.search_question1);
        }
        edittext_input_keyword = (EditText) findViewById(R.id.search_question_voice_input_keyword);
        edittext_input_keyword.setText(voice_content);
        // Puts the cursor after the inserted text, for example at index 5 for a five-character
        // string.
        edittext_input_keyword.setSelection(voice_content.length());//光标移到最后面
        btn_search = (TextView) findViewById(R.id.search_question_voice_btn_search);
        grid_input_formulas = (RecyclerView) findViewById(R.id.search_question_voice_grid_input_formulas);
        btn_back.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        btn_range.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        // Re-checked on every layout pass of the window, including keyboard open and close.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 高度差较大时认为软键盘已弹出，显示公式输入栏
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 150) {
                    grid_input_formulas.setVisibility(View.VISIBLE);
                }else {
                    grid_input_formulas.setVisibility(View.GONE);
                }
            }
        });
        initInputFormulasView();
        initSearchRangeView();
    }

    /**
     * 展示/隐藏搜索范围布局
     *
     * @param show true展示搜索范围布局，false则隐藏搜索范围布局
     */
    private void showSearchRangeView(boolean show) {
        // Showing hides the keyboard by making the field unfocusable; hiding restores focusability
        // and focus so typing can resume.
        if (show) {
            if (!isRangeShow) {
                isRangeShow = true;
                // Starting the animation triggers slideShow's listener, which makes the panel
                // visible and syncs the grid selection and the indicator page.
                layout_search_range.startAnimation(slideShow);
                boolean_search_range_show = true;
                btn_range.setBackgroundResource(R.drawable.search_range_selected_144x16);
                btn_range.setTextColor(Utils.getColor(activity, R.color.nav_switcher_text_selected));
                // 隐藏搜索键盘
                edittext_input_keyword.setFocusable(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edittext_input_keyword.getWindowToken(), 0); //隐藏键盘
            }
        } else {
            if (isRangeShow) {
                isRangeShow = false;
                layout_search_range.startAnimation(slideHide);
                boolean_search_range_show = false;
                btn_range.setBackgroundResource(R.drawable.search_range_144x16);
                btn_range.setTextColor(Utils.getColor(activity, R.color.nav_switcher_text_default));
                // 恢复输入框焦点
                edittext_input_keyword.setFocusable(true);
                edittext_input_keyword.setFocusableInTouchMode(true);
                edittext_input_keyword.requestFocus();
            }
        }
    }

    /**
     * 初始化搜索范围界面
     */
    private void initSearchRangeView() {
        // Needs grade to be final already, since the last step opens page grade - 1.
        layout_search_range = (LinearLayout) findViewById(R.id.search_question_layout_search_range);
        layout_search_range_hide_btn = (ImageButton) findViewById(R.id.search_question_range_hide_btn);
        search_question_range_vPager = (ViewPager) findViewById(R.id.search_question_range_vPager);
        gradeIndicator = (TabPageIndicator) findViewById(R.id.grade_indicator);

        layout_search_range_hide_btn.setOnClickListener(this);

        // Page order primary, junior, senior makes page index grade - 1.
        views = new ArrayList<View>();
        // 小学
        GridView gvps = (GridView) getLayoutInflater().inflate(R.layout.layout_search_question_gridview_range,
                null);
        // A transparent selector removes the default press highlight on grid items.
        gvps.setSelector(new ColorDrawable(0));
        // The adapter gets the normal and selected image sets plus the grade number of this page
        // (1 here).
        gvpsAdapter = new SearchRangeGridViewAdapter(activity, Utils.search_range_ps_images,
                Utils.search_range_ps_images_selected, 1, 1);
        gvps.setAdapter(gvpsAdapter);
        // One column per image lays the grid out as a single row.
        gvps.setNumColumns(Utils.search_range_ps_images.length);
        gvps.setOnItemClickListener(new SearchRangeOnGridItemClickListener());
        // 初中
        GridView gvjs = (GridView) getLayoutInflater().inflate(R.layout.layout_search_question_gridview_range,
                null);
        gvjs.setSelector(new ColorDrawable(0));
        gvjsAdapter = new SearchRangeGridViewAdapter(activity, Utils.search_range_js_images,
                Utils.search_range_js_images_selected, 2,1);
        gvjs.setAdapter(gvjsAdapter);
        gvjs.setNumColumns(Utils.search_range_js_images.length);
        gvjs.setOnItemClickListener(new SearchRangeOnGridItemClickListener());
        // 高中
        GridView gvhs = (GridView) getLayoutInflater().inflate(R.layout.layout_search_question_gridview_range,
                null);
        gvhs.setSelector(new ColorDrawable(0));
        gvhsAdapter = new SearchRangeGridViewAdapter(activity, Utils.search_range_hs_images,
                Utils.search_range_hs_images_selected, 3,1);
        gvhs.setAdapter(gvhsAdapter);
        gvhs.setNumColumns(Utils.search_range_hs_images.length);
        gvhs.setOnItemClickListener(new SearchRangeOnGridItemClickListener());

        views.add(gvps);
        views.add(gvjs);
        views.add(gvhs);

        // Uses the same array as grade_array, so the tab titles match the grade text shown on the
        // range button.
        titles = getResources().getStringArray(R.array.select_school_type);

        SearchRangeViewPagerAdapter adapter = new SearchRangeViewPagerAdapter(views, titles);

        search_question_range_vPager.setAdapter(adapter);

        // The indicator takes over page changes, so the custom page listener is set on the
        // indicator rather than the pager.
        gradeIndicator.setViewPager(search_question_range_vPager);

        gradeIndicator.setOnPageChangeListener(new SearchRangeOnPageChangeListener(search_question_range_vPager));
        // 设置默认显示界面
        gradeIndicator.setCurrentItem(grade - 1);
    }

    /**
     * 初始化输入公式布局
     */
    private void initInputFormulasView() {
        // Horizontal list shown above the keyboard by the layout listener in initViews.
        grid_input_formulas = (RecyclerView) findViewById(R.id.search_question_voice_grid_input_formulas);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        grid_input_formulas.setLayoutManager(mLinearLayoutManager);
        // 公式所对应的符号，公式编号与输入符号的对应顺序不一致
        final String[] formulaStrings = {"²", "³", "^", "√", "≤", "≥", "≠", "_", "°", "∠", "△", "⊙", "⊥", "//",
                "≌", "∽", "α", "β", "π", "θ",};
        InputFormulasRecyclerViewAdapter recyclerViewAdapter = new InputFormulasRecyclerViewAdapter(activity,
                new int[]{R.drawable.formula_4_19x19, R.drawable.formula_5_19x19, R.drawable.formula_6_19x19,
                        R.drawable.formula_8_19x19, R.drawable.formula_1_19x19, R.drawable.formula_2_19x19,
                        R.drawable.formula_3_19x19, R.drawable.formula_7_19x19, R.drawable.formula_11_19x19,
                        R.drawable.formula_10_19x19, R.drawable.formula_9_19x19, R.drawable.formula_17_19x19,
                        R.drawable.formula_12_19x19, R.drawable.formula_16_19x19, R.drawable.formula_13_19x19,
                        R.drawable.formula_14_19x19, R.drawable.formula_20_19x19, R.drawable.formula_18_19x19,
                        R.drawable.formula_15_19x19, R.drawable.formula_19_19x19});
        grid_input_formulas.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.setOnItemClickLitener(new InputFormulasRecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int itemposition) {
                // Always appends to the end of the text, not at the cursor. Example: tapping
                // position 3 on "x" gives "x√".
                edittext_input_keyword.setText(edittext_input_keyword.getText().toString() + formulaStrings[itemposition]);
                // Moves the cursor to the end after each insert.
                edittext_input_keyword.setSelection(edittext_input_keyword.getText().toString().length());

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id among the five buttons given this listener.
        switch (v.getId()) {
            case R.id.search_question_voice_btn_back:
                finish();
                break;
            case R.id.search_question_voice_btn_range:
                // Toggles the panel based on its current state.
                if (boolean_search_range_show)
                    showSearchRangeView(false);
                else
                    showSearchRangeView(true);
                break;
            case R.id.search_question_voice_btn_close:
                // 跳转到首页
                Intent intent = new Intent(activity, MainTabActivity.class);
                // CLEAR_TOP returns to an existing MainTabActivity and removes the activities
                // stacked above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.search_question_voice_btn_search:
                String search_content = edittext_input_keyword.getText().toString().trim();
                // Text that is empty after trimming is refused with a toast and no navigation.
                if (!search_content.equalsIgnoreCase("")) {
                    Intent intent2 = new Intent(activity, SearchQuestionResultsActivity.class);
                    intent2.putExtra("search_content", search_content);
                    intent2.putExtra("search_subject", subject);
                    intent2.putExtra("search_grade", grade);
                    // The same trimmed text is sent both as the query and as the original content.
                    intent2.putExtra("original_content", search_content);
                    intent2.putExtra("search_from_voice", true);// 标记来自语音搜索
                    startActivity(intent2);
                } else {
                    Utils.showToast(activity, R.string.please_input_search_keyword);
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
     * Left empty: this screen does nothing with these base-class callbacks.
     */
    @Override
    public void response(String message, int taskId) {

    }

    @Override
    public void repeatRequest(int taskId) {

    }

    @Override
    public void beforeLogin() {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With the panel open, Back only closes it and consumes the key; otherwise default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && boolean_search_range_show) {
            showSearchRangeView(false);
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters to balance onCreate, so the bus stops delivering events to this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
