/*
 * Lets the user edit text recognized from voice input, append math symbols from a horizontal
 * strip, choose a grade and subject search range, and start a question search. onCreate reads the
 * voice_content extra, picks the default grade from the user's grade type and loads the slide-in
 * and slide-out animations for the range picker, then calls initViews to wire the buttons, a
 * keyboard watcher, the symbol strip and the two-page range picker. Grade and subject changes
 * arrive as EventBus events handled on the main thread; they move the page cursor or update the
 * shared grade and subject fields and the range button label. The search button sends the trimmed
 * text with grade and subject to SearchQuestionResultsActivity. The EventBus registration made in
 * onCreate is removed in onDestroy.
 */
package com.torlanex.android.qiujieda.view.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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
import com.torlanex.android.qiujieda.event.EventSearchRangeLayoutGradeChange;
import com.torlanex.android.qiujieda.event.EventSearchRangeLayoutSubjectChange;
import com.torlanex.android.qiujieda.listener.SearchRangeOnGridItemClickListener;
import com.torlanex.android.qiujieda.listener.SearchRangeOnPageChangeListener;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索 - 搜索题目 - 语音输入页面
 */
@Deprecated
public class SearchQuestionVoiceEditActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {

    /**
     * Holds the recognized text; formula symbols are appended to it, and its trimmed content is
     * what the search button sends.
     */
    private EditText edittext_input_keyword;
    private ImageView search_questionResult_btn_back, search_questionResult_btn_close;

    private TextView search_questionResult_btn_range,
            search_questionResult_btn_search;

    private RecyclerView grid_input_formulas;//键盘公式表格
    /**
     * True while the range picker is open or opening; onClick reads it to toggle the picker and
     * onKeyUp reads it to intercept Back. showSearchRangeView always sets it together with
     * isRangeShow.
     */
    private boolean boolean_search_range_show = false;

    // 搜索范围
    private View search_questionResult_rootView;
    private LinearLayout search_questionResult_layout_search_range;
    private ImageView search_question_range_cursor;
    private android.widget.ImageButton search_question_range_hide_btn;
    private TextView search_question_range_1, search_question_range_2;
    private ViewPager search_question_range_vPager;
    private List<View> views;
    private SearchRangeGridViewAdapter gvjsAdapter;
    private SearchRangeGridViewAdapter gvhsAdapter;
    private String[] titles;
    /**
     * Starts at 1 and is replaced by each subject change event; it indexes subject_array as
     * subject - 1.
     */
    private int subject = 1;  //搜题范围
    /**
     * Holds 2 or 3 in this class and indexes grade_array as grade - 2, so 2 picks the first entry
     * and 3 the second; onCreate overwrites this default from the user's grade type.
     */
    private int grade = 2;  //搜题范围

    private String[] grade_array;
    private String[] subject_array;

    /**
     * Read from the launching intent; initViews calls length() on it, so the extra is expected to
     * be present.
     */
    private String voice_content; //语音识别出来的内容

    /**
     * Both animations carry listeners that lock the range button while they run, so a tap cannot
     * restart a slide midway.
     */
    private Animation slideShow;
    private Animation slideHide;

    /*
     * 搜索范围初始化
     */
    int one;
    /**
     * Together with offset this gives one, the distance the cursor travels per page, computed in
     * initSearchRangeView as offset * 2 + bmpW.
     */
    private int bmpW; // 位图图片水平长度
    private int offset = 0; // 图片移动的偏移量
    /**
     * The page the cursor currently sits under; the next cursor animation starts from it.
     */
    private int currIndex = 0; // 页卡当前的位置（从哪个页面跳到哪个页面）
    int screenW = 0;

    /*
     * 年级改变：移动游标并设置页卡标题颜色
     */
    public void onEventMainThread(EventSearchRangeLayoutGradeChange object) {
        int toIndex = object.getCurrentGrade();
        // The cursor slides between page slots: with one = 540, moving from page 0 to page 1
        // translates it from 0 to 540 pixels.
        Animation animation = new TranslateAnimation(one * currIndex, one
                * toIndex, 0, 0);
        // Stored before the animation starts so that the next event begins from this page.
        currIndex = toIndex;

        animation.setFillAfter(true);
        // 动画终止时停留在最后一帧，不然会回到没有执行前的状态
        animation.setDuration(300);
        // 动画持续时间，这里为0.3秒
        search_question_range_cursor.startAnimation(animation);

        // 设置页卡标题的颜色
        if (search_question_range_vPager.getCurrentItem() == 0) {

            // Title colors follow the pager's current item rather than toIndex.
            search_question_range_1.setTextColor(Utils.getColor(activity, R.color.nav_switcher_text_selected));
            search_question_range_2.setTextColor(Utils.getColor(activity, R.color.nav_switcher_text_default));

        } else if (search_question_range_vPager.getCurrentItem() == 1) {
            search_question_range_2.setTextColor(Utils.getColor(activity, R.color.nav_switcher_text_selected));
            search_question_range_1.setTextColor(Utils.getColor(activity, R.color.nav_switcher_text_default));
        }
    }


    /*
     * 科目改变
     */
    public void onEventMainThread(EventSearchRangeLayoutSubjectChange object) {
        int currentGrade, currentSubject;
        // The page order depends on the user's grade type: type 3 puts the grade 3 grid first, any
        // other type puts the grade 2 grid first, matching initSearchRangeView, so here the page
        // index is mapped back to a grade.
        if (application.getUserGradeType() == 3) {
            if (search_question_range_vPager.getCurrentItem() == 0) {
                currentGrade = 3;
            } else {
                currentGrade = 2;
            }
        } else {
            if (search_question_range_vPager.getCurrentItem() == 0) {
                currentGrade = 2;
            } else {
                currentGrade = 3;
            }
        }
        currentSubject = object.getCurrentSubject();

        String range = getResources().getString(R.string.search_scope);

        // For example, with grade type 1, page 1 and subject 2, grade becomes 3 and the label is
        // the search_scope string followed by grade_array[1] and subject_array[1].
        range += grade_array[currentGrade - 2];
        range += subject_array[currentSubject - 1];

        // These shared fields are read later by the search button and by the slideShow listener
        // when the picker reopens.
        grade = currentGrade;
        subject = currentSubject;

        search_questionResult_btn_range.setText(range);

        // The picker closes after every subject choice.
        showSearchRangeView(false);//隐藏搜索范围选择框
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册event事件
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_search_question_voice_edit);

        grade_array = getResources().getStringArray(R.array.grade_array);
        subject_array = getResources().getStringArray(R.array.subject_array);

        voice_content = getIntent().getStringExtra("voice_content");


        // Grade types 1 and 2 default to grade 2; any other value defaults to grade 3.
        if (application.getUserGradeType() == 2 || application.getUserGradeType() == 1) {
            grade = 2;
        } else {
            grade = 3;
        }

        //获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;// 获取分辨率宽度

        // 显示搜索范围来自上方
        slideShow = AnimationUtils.loadAnimation(activity, R.anim.down_from_the_top);
        slideShow.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The layout becomes visible when the slide starts so the slide-in can be seen,
                // and the pager turns to the page holding the current grade's grid, using the same
                // page order as initSearchRangeView.
                search_questionResult_layout_search_range.setVisibility(View.VISIBLE);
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

                // Only the current grade's grid receives the chosen subject; the other grid is
                // given subject 0 instead.
                if (grade == 2 || grade == 1) {
                    gvjsAdapter.setRankGradeAndSubject(2, subject);
                    gvhsAdapter.setRankGradeAndSubject(3, 0);
                } else {
                    gvhsAdapter.setRankGradeAndSubject(3, subject);
                    gvjsAdapter.setRankGradeAndSubject(2, 0);
                }

                // The button stays unclickable until onAnimationEnd so repeated taps cannot start
                // the animation again.
                search_questionResult_btn_range.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 显示结束解锁按键点击
                search_questionResult_btn_range.setClickable(true);
            }
        });

        // 搜索范围向上隐藏
        slideHide = AnimationUtils.loadAnimation(activity, R.anim.up_out_of_screen);
        slideHide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // 隐藏开始锁定按键点击
                search_questionResult_btn_range.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Visibility is set to GONE only after the slide finishes; hiding earlier would cut
            // the slide-out short.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 搜索范围隐藏
                search_questionResult_layout_search_range.setVisibility(View.GONE);

                // 隐藏结束解锁按键点击
                search_questionResult_btn_range.setClickable(true);
            }
        });

        // initViews assigns the view fields the animation listeners use; those listeners run only
        // once the picker is shown, after this call.
        initViews();
    }


    @Override
    protected void onResume() {
        // Page start here and page end in onPause are paired under the class's simple name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
    }


    private void initViews() {
        search_questionResult_rootView = findViewById(R.id.search_question_voice_rootView);
        search_questionResult_btn_back = (ImageView) findViewById(R.id.search_question_voice_btn_back);
        search_questionResult_btn_close = (ImageView) findViewById(R.id.search_question_voice_btn_close);
        search_questionResult_btn_range = (TextView) findViewById(R.id.search_question_voice_btn_range);
        // For grade type 3 the range button shows the search_question string; other types keep the
        // layout's text until a subject is chosen.
        if (application.getUserGradeType() == 3) {
            search_questionResult_btn_range.setText(R.string.search_question);
        }
        edittext_input_keyword = (EditText) findViewById(R.id.search_question_voice_input_keyword);
        edittext_input_keyword.setText(voice_content);
        // Puts the caret after the recognized text.
        edittext_input_keyword.setSelection(voice_content.length());
        search_questionResult_btn_search = (TextView) findViewById(R.id.search_question_voice_btn_search);
        grid_input_formulas = (RecyclerView) findViewById(R.id.search_question_voice_grid_input_formulas);

        search_questionResult_btn_back.setOnClickListener(this);
        search_questionResult_btn_close.setOnClickListener(this);
        search_questionResult_btn_range.setOnClickListener(this);
        search_questionResult_btn_search.setOnClickListener(this);

        //监听键盘是否显示状态
        //通过layout布局的变化来判断
        search_questionResult_rootView.getViewTreeObserver().addOnGlobalLayoutListener(

                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        //获取当前根视图在屏幕上显示的大小

                        int height = search_questionResult_rootView.getRootView().getHeight() - search_questionResult_rootView.getHeight();
                        // The difference between the window's root height and this view's height
                        // is taken as the keyboard's height; for example 1920 - 1100 = 820, which
                        // is above 150 pixels, so the symbol strip is shown, while a gap of 150 or
                        // less hides it.
                        if (height > 150) {
                            grid_input_formulas.setVisibility(View.VISIBLE);
                        } else {
                            grid_input_formulas.setVisibility(View.GONE);
                        }

                    }

                });

        initInputFormulasView();

        initSearchRangeView();
    }

    /**
     * Guards against starting the same slide animation twice when showSearchRangeView is called
     * repeatedly with the same argument.
     */
    private boolean isRangeShow = false;

    /*
     * 显示搜索范围视图
     * @param isShow 显示搜索范围视图
     */
    private void showSearchRangeView(boolean isShow) {
        if (isShow) {
            if (!isRangeShow) {
                isRangeShow = true;
                search_questionResult_layout_search_range.startAnimation(slideShow);
                boolean_search_range_show = true;
                search_questionResult_btn_range.setBackgroundResource(R.drawable.search_range_selected_144x16);
                search_questionResult_btn_range.setTextColor(Utils.getColor(activity, R.color.nav_switcher_text_selected));

                //输入框设置不能点击
                edittext_input_keyword.setFocusable(false);
                // While the picker is open the field stops taking focus and the soft keyboard is
                // dismissed; the layout listener then hides the symbol strip as the content area
                // grows back.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edittext_input_keyword.getWindowToken(), 0);
            }
        } else {
            if (isRangeShow) {
                isRangeShow = false;
                search_questionResult_layout_search_range.startAnimation(slideHide);
                boolean_search_range_show = false;
                search_questionResult_btn_range.setBackgroundResource(R.drawable.search_range_144x16);
                search_questionResult_btn_range.setTextColor(Utils.getColor(activity, R.color.nav_switcher_text_default));

                //输入框设置可以点击
                edittext_input_keyword.setFocusable(true);
                // Needed because setFocusable(false) also turns off focusable-in-touch-mode, so
                // the field would not take focus from a tap otherwise.
                edittext_input_keyword.setFocusableInTouchMode(true);
                edittext_input_keyword.requestFocus();
            }
        }
    }

    /**
     * 初始化搜索范围选择框
     */
    private void initSearchRangeView() {
        search_questionResult_layout_search_range = (LinearLayout) findViewById(R.id.search_question_layout_search_range);

        search_question_range_hide_btn = (android.widget.ImageButton) findViewById(R.id.search_question_range_hide_btn);
        search_question_range_1 = (TextView) findViewById(R.id.search_question_range_1);
        search_question_range_2 = (TextView) findViewById(R.id.search_question_range_2);
        search_question_range_cursor = (ImageView) findViewById(R.id.search_question_range_cursor);
        search_question_range_vPager = (ViewPager) findViewById(R.id.search_question_range_vPager);

        search_question_range_1.setOnClickListener(this);
        search_question_range_2.setOnClickListener(this);
        search_question_range_hide_btn.setOnClickListener(this);

        // The cursor width in pixels, read from the decoded drawable.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.btn_line_320x2).getWidth();
        // 获取图片宽度

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor inside half the screen: with screenW = 1080 and bmpW = 320, offset =
        // (540 - 320) / 2 = 110.
        offset = (screenW / 2 - bmpW) / 2; // 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        search_question_range_cursor.setImageMatrix(matrix);

        /*
         * 初始化Viewpage
         */
        views = new ArrayList<View>();
        // 初始化View
        GridView gvjs = (GridView) getLayoutInflater().inflate(
                R.layout.layout_search_question_gridview_range, null);
        gvjs.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置GridView点击后的背景为透明色

        gvjsAdapter = new SearchRangeGridViewAdapter(activity,
                Utils.search_range_js_images,
                Utils.search_range_js_images_selected,
                2, 1);
        gvjs.setAdapter(gvjsAdapter);
        // The column count equals the number of images, so all icons sit in a single row.
        gvjs.setNumColumns(Utils.search_range_js_images.length);
        gvjs.setOnItemClickListener(new SearchRangeOnGridItemClickListener());

        GridView gvhs = (GridView) getLayoutInflater().inflate(
                R.layout.layout_search_question_gridview_range, null);
        gvhs.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置GridView点击后的背景为透明色
        gvhsAdapter = new SearchRangeGridViewAdapter(activity,
                Utils.search_range_hs_images,
                Utils.search_range_hs_images_selected,
                3, 1);
        gvhs.setAdapter(gvhsAdapter);
        gvhs.setNumColumns(Utils.search_range_hs_images.length);
        gvhs.setOnItemClickListener(new SearchRangeOnGridItemClickListener());

        // This page order is what the subject handler and the slideShow listener rely on when
        // mapping between page index and grade.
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


        // 填充ViewPager的数据适配器
        SearchRangeViewPagerAdapter mPagerAdapter = new SearchRangeViewPagerAdapter(views, titles);
        search_question_range_vPager.setAdapter(mPagerAdapter);
        search_question_range_vPager.setCurrentItem(0);

        // With offset 110 and bmpW 320, one = 540, exactly half of a 1080-pixel screen, so each
        // page step moves the cursor by one half of the screen.
        one = offset * 2 + bmpW;

        search_question_range_vPager.setOnPageChangeListener(new SearchRangeOnPageChangeListener(
                search_question_range_vPager));
    }

    /**
     * 初始化输入框输入公式表格
     */
    private void initInputFormulasView() {
        grid_input_formulas = (RecyclerView) findViewById(R.id.search_question_voice_grid_input_formulas);
        //横向布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        grid_input_formulas.setLayoutManager(layoutManager);

        // 设置Text
        final String[] formulaStrings = new String[]{
                /* 1*/ "²",
                /* 2*/  "³",
                /* 3*/  "^",
                /* 4*/  "√",
                /* 5*/  "≤",
                /* 6*/  "≥",
                /* 7*/  "≠",
                /* 8*/  "_",
                /* 9*/  "°",
                /*10*/  "∠",
                /*11*/  "△",
                /*12*/  "⊙",
                /*13*/  "⊥",
                /*14*/  "//",
                /*15*/  "≌",
                /*16*/  "∽",
                /*17*/  "α",
                /*18*/  "β",
                /*19*/  "π",
                /*20*/  "θ",
        };

        // 填充公式列表的数据适配器
        InputFormulasRecyclerViewAdapter adapter = new InputFormulasRecyclerViewAdapter(activity,
                // 公式图片id数组
                new int[]{R.drawable.formula_4_19x19,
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
                        R.drawable.formula_19_19x19}
        );
        grid_input_formulas.setAdapter(adapter);

        // 设置单击事件
        adapter.setOnItemClickLitener(new InputFormulasRecyclerViewAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int itemposition) {
                // The symbol is always appended at the end of the text, not at the caret, and the
                // caret is then moved to the end.
                edittext_input_keyword.setText(edittext_input_keyword.getText().toString() + formulaStrings[itemposition]);
                edittext_input_keyword.setSelection(edittext_input_keyword.getText().toString().length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_question_voice_btn_back:
                finish();
                break;
            case R.id.search_question_voice_btn_range:
                // Toggles the picker using the open flag; showSearchRangeView ignores a request
                // that matches the current state.
                if (boolean_search_range_show) {
                    showSearchRangeView(false);
                } else {
                    showSearchRangeView(true);
                }
                break;
            case R.id.search_question_voice_btn_close:
                Intent intent = new Intent(activity, MainTabActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainTabActivity
                // in the task, returning the user to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.search_question_voice_btn_search:
                String search_content = edittext_input_keyword.getText().toString().trim();
                // The text is trimmed first, so input of only spaces is treated as empty and shows
                // the toast instead of searching.
                if (!search_content.equalsIgnoreCase("")) {
                    Intent searchIntent = new Intent(activity, SearchQuestionResultsActivity.class);
                    searchIntent.putExtra("search_content", search_content);
                    searchIntent.putExtra("search_subject", subject);
                    searchIntent.putExtra("search_grade", grade);
                    // The trimmed text is sent both as search_content and as original_content, and
                    // search_from_voice marks the voice path.
                    searchIntent.putExtra("original_content", search_content);
                    searchIntent.putExtra("search_from_voice", true);
                    startActivity(searchIntent);
                } else {
                    Utils.showToast(activity, R.string.please_input_search_keyword);
                }
                break;

            case R.id.search_question_range_1:
                search_question_range_vPager.setCurrentItem(0);
                search_question_range_1.setTextColor(Utils.getColor(activity, R.color.nav_switcher_text_selected));
                search_question_range_2.setTextColor(Utils.getColor(activity, R.color.nav_switcher_text_default));
                break;
            case R.id.search_question_range_2:
                search_question_range_vPager.setCurrentItem(1);
                search_question_range_2.setTextColor(Utils.getColor(activity, R.color.nav_switcher_text_selected));
                search_question_range_1.setTextColor(Utils.getColor(activity, R.color.nav_switcher_text_default));
                break;

            // 隐藏搜索范围
            case R.id.search_question_range_hide_btn:
                showSearchRangeView(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void response(String content, int requestCode) {

    }

    @Override
    public void repeatRequest(int requestCode) {

    }

    @Override
    public void beforeLogin() {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes an open range picker and consumes the key; otherwise normal Back handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && boolean_search_range_show) {
            showSearchRangeView(false);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here ends event delivery from the registration made in onCreate.
        super.onDestroy();

        // 注销event事件
        EventBus.getDefault().unregister(this);
    }
}
