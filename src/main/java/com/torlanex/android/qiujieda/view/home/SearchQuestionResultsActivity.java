/*
 * Shows the paged results of a question search and lets the user narrow them by question type and
 * difficulty. onCreate loads the filter options, binds the views, reads the grade and subject from
 * the launching intent, and then fetches page one. The pull-to-refresh list reloads page one on a
 * pull down and appends the next page on a pull up. Each fetch is a Volley POST whose JSON body is
 * built from shared fields such as pageNum, refresh_mode and the request*List filters. The
 * response listener then replaces or appends results based on refresh_mode. A slide-in panel edits
 * the static rangeOpt grid, and its select button turns that grid into filter lists and reruns the
 * search.
 */
package com.torlanex.android.qiujieda.view.home;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.SearchQuestionResultsRangeExpandaAdapter;
import com.torlanex.android.qiujieda.adapter.SearchResultsListAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventDialogDismiss;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.SearchQuestionResultsExpandChileItem;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.net.model.SearchQuestionResultModel;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchQuestionResultsActivity extends VolleyBaseFragmentActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    private ImageView btn_back;
    private TextView title;
    private ImageView btn_range;
    private PullToRefreshListView mPullRefreshListView;
    private RelativeLayout range_layout;
    private ImageButton range_layout_hide_btn;
    private ExpandableListView range_expandlist;
    private SearchQuestionResultsRangeExpandaAdapter rangeExpandAdaper;
    /**
     * Holds one child list per entry of rangeChildArray, built from string arrays, and is shared
     * with rangeExpandAdaper.
     */
    private List<List<SearchQuestionResultsExpandChileItem>> childDatas;
    private ImageView range_select;
    private Resources res;
    /**
     * Starts empty and is appended to once in initSearchDatas. It stays empty if the grade is not
     * 1, 2 or 3.
     */
    private String search_url = "";
    private Bundle searchRange;
    /**
     * Holds the last page merged into resultList. A pull up requests pageNum + 1 and only advances
     * it after that page arrives.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Holds the total reported by the last successful response. onRefresh compares it with
     * resultList.size() to decide whether another page exists.
     */
    private int resultSize = 0;
    private static final int REFRESH_MODE_DOWN = 1000;
    private static final int REFRESH_MODE_UP = 1001;
    /**
     * REFRESH_MODE_DOWN replaces resultList with the response items; REFRESH_MODE_UP appends them.
     */
    private int refresh_mode;
    private List<SearchQuestionResultModel> resultList;
    private SearchResultsListAdapter resultAdapter;
    private LinearLayout no_search_result;
    private int[] rangeChildArray = {R.array.search_question_results_range_expand_child1,
            R.array.search_question_results_range_expand_child2};
    private LoadingDialogFragment loadingdialog;
    private String[] grade_array;
    private String[] subject_array;
    private String originalContent;
    /**
     * Ordered to match column j of rangeOpt row 0, so a checked option j sends typeList[j].
     */
    private String[] typeList = {"all", "blank", "choice", "draw", "judge", "case", "chart",
            "proof", "others", "experiment"};
    private byte[] requestHardList;
    private String[] requestTypeList;
    /**
     * initRequestData overwrites this before every request, so this initial value is never sent.
     */
    private String[] requestFlagList = {"all", "isreal"};
    /**
     * Only ever set to true, in onClick, once any option is checked. After that, refreshes keep
     * sending the filter lists built there.
     */
    private boolean isRange = false;
    /**
     * Row 0 holds type options and row 1 holds difficulty options, ten columns each. It is static,
     * so onCreate clears it to start every screen unfiltered.
     */
    public static boolean[][] rangeOpt = new boolean[2][10];
    private boolean search_from_voice = false;

    /**
     * Ends any visible loading state when a Volley response event is posted on the bus.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(EventVolleyResponse event) {
        if (loadingdialog != null && loadingdialog.isAdded()) {
            loadingdialog.dismiss();
        }
        if (mPullRefreshListView.isRefreshing()) {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Closes the screen when a dialog-dismiss event is posted.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(EventDialogDismiss event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any request is sent so bus events are not missed. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_search_question_results);
        res = activity.getResources();
        loadingdialog = LoadingDialogFragment.newInstance(R.drawable.qjd_loading_feibi, false);
        grade_array = res.getStringArray(R.array.select_school_type);
        subject_array = res.getStringArray(R.array.subject_array);
        searchRange = new Bundle();

        // Resets the shared grid, which may still hold choices from an earlier instance of this
        // screen.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 10; j++) {
                rangeOpt[i][j] = false;
            }
        }

        slideShow = AnimationUtils.loadAnimation(activity, R.anim.slide_from_right_to_left);
        slideShow.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Shows the panel at the start of the slide-in. Both range buttons are blocked
                // until the animation ends.
                range_layout.setVisibility(View.VISIBLE);
                btn_range.setClickable(false);
                range_select.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                btn_range.setClickable(true);
                range_select.setClickable(true);

                // Re-enables the hide button, which the slide-out animation disabled at its start.
                range_layout_hide_btn.setClickable(true);
            }

        });
        slideHide = AnimationUtils.loadAnimation(activity, R.anim.slide_from_left_to_right);
        slideHide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Makes onKeyDown ignore Back while the panel is sliding out.
                hideAniming = true;
                btn_range.setClickable(false);
                range_select.setClickable(false);
                range_layout_hide_btn.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideAniming = false;
                // Hides the panel only after the slide-out finishes, so the animation stays
                // visible.
                range_layout.setVisibility(View.GONE);

                btn_range.setClickable(true);
                range_select.setClickable(true);
            }

        });
        // Order matters. initViews binds rangeExpandAdaper and childDatas, which
        // initSearchRangeData creates. initSearchDatas writes to title, which initViews finds.
        // loadResultList needs search_url and searchRange to be filled first.
        initSearchRangeData();
        initViews();
        initSearchDatas();
        loadResultList();
    }

    @Override
    protected void onResume() {
        // Paired with onPageEnd in onPause, so each visit is timed as one page view.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        super.onPause();
    }

    private void initViews() {
        btn_back = (ImageView) findViewById(R.id.search_question_results_btn_back);
        title = (TextView) findViewById(R.id.search_question_results_title);
        btn_range = (ImageView) findViewById(R.id.search_question_results_range);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.search_question_results_list);
        range_layout = (RelativeLayout) findViewById(R.id.search_question_results_range_layout);
        range_layout_hide_btn = (ImageButton) findViewById(R.id.search_question_results_range_hide_btn);
        range_select = (ImageView) findViewById(R.id.search_question_results_range_select);
        no_search_result = (LinearLayout) findViewById(R.id.no_search_result);

        // BOTH enables pull down to reload and pull up to load more. The response handler narrows
        // this once the results are known.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
                getString(R.string.pull_down_load));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pull_up_load));
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
                getString(R.string.release_to_load));

        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ResultDetailsActivity.class);
                // Subtracts one because the pull-to-refresh list puts its header at position 0, so
                // the first result is at position 1.
                intent.putExtra("questionid", resultAdapter.getItem(position - 1).id);
                intent.putExtra("searchrange", searchRange);
                startActivity(intent);
            }
        });

        btn_back.setOnClickListener(this);
        btn_range.setOnClickListener(this);
        range_select.setOnClickListener(this);
        range_layout_hide_btn.setOnClickListener(this);

        range_expandlist = (ExpandableListView) findViewById(R.id.search_question_results_range_expandlist);
        range_expandlist.setChildDivider(this.getResources().getDrawable(
                R.drawable.search_screening_line_202x2));
        range_expandlist.setGroupIndicator(null);
        range_expandlist.setAdapter(rangeExpandAdaper);
        // Pushes the freshly built option groups into the expandable list.
        rangeExpandAdaper.refresh(childDatas);
    }

    private void initSearchRangeData() {
        childDatas = new ArrayList<List<SearchQuestionResultsExpandChileItem>>();
        // Created before initViews runs, because initViews sets it on the expandable list.
        rangeExpandAdaper = new SearchQuestionResultsRangeExpandaAdapter(activity, childDatas, 1);

        // Builds one group per string array. Every child starts unchecked with that string as its
        // label.
        for (int i = 0; i < rangeChildArray.length; ++i) {
            List<SearchQuestionResultsExpandChileItem> list = new ArrayList<SearchQuestionResultsExpandChileItem>();

            String[] childs = res.getStringArray(rangeChildArray[i]);
            for (int j = 0; j < childs.length; ++j) {
                SearchQuestionResultsExpandChileItem item = new SearchQuestionResultsExpandChileItem(
                        false, childs[j]);
                list.add(item);
            }
            childDatas.add(list);
        }
    }

    private void initSearchDatas() {
        Intent intent = getIntent();
        // Both extras are copied into every request body by getBody.
        search_from_voice = intent.getBooleanExtra("search_from_voice", false);
        originalContent = intent.getStringExtra("original_content");

        String search_subject = "";
        // Defaults to subject 1 and grade 2 when the launcher omits them. Both values are 1-based,
        // so the arrays are indexed with value - 1.
        int subject = intent.getIntExtra("search_subject", 1);
        int grade = intent.getIntExtra("search_grade", 2);
        // The grade picks which host serves the search endpoint.
        switch (grade) {
            case 1:
                search_url += "http://xx.search-api.example/apiv4/exer/search.json";
                break;
            case 2:
                search_url += "http://www.search-api.example/apiv4/exer/search.json";
                break;
            case 3:
                search_url += "http://gz.search-api.example/apiv4/exer/search.json";
                break;
        }
        // Builds the title from the grade name and then the subject name. For grade 2 and subject
        // 1 it reads grade_array[1] + subject_array[0], followed by the search_result string.
        titleStr += grade_array[grade - 1];
        switch (subject) {
            case 1:
                search_subject = "math";
                break;
            case 2:
                search_subject = "physics";
                break;
            case 3:
                search_subject = "chemistry";
                break;
            case 4:
                search_subject = "biology";
                break;
            case 5:
                search_subject = "geography";
                break;
        }
        titleStr += subject_array[subject - 1];
        title.setText(titleStr + res.getString(R.string.search_result));
        // Also passed to the adapter and to the detail screen, so they see the same subject and
        // grade.
        searchRange.putString("subject", search_subject);
        searchRange.putInt("grade", grade);
    }

    private void loadResultList() {
        resultList = new ArrayList<SearchQuestionResultModel>();
        // The adapter keeps this list, and later responses fill it in place.
        resultAdapter = new SearchResultsListAdapter(activity, resultList);
        resultAdapter.setSearchRange(searchRange);
        mPullRefreshListView.setAdapter(resultAdapter);
        refresh();
    }

    /**
     * Shows the loading dialog and fetches page one from scratch. The response listener dismisses
     * the dialog.
     */
    private void refresh() {
        pageNum = 1;
        refresh_mode = REFRESH_MODE_DOWN;
        loadingdialog.show(this.getSupportFragmentManager(), "search question result activity");
        initRequestData(isRange);
        updateResultDatas(search_url);
    }

    /**
     * With no filter active, all three lists become null and the body carries no filter lists.
     * With a filter active, the type and difficulty lists set in onClick are kept and the flag
     * list is rebuilt.
     */
    private void initRequestData(boolean isRange) {
        if (isRange) {
            List<String> flagListTemp = new ArrayList<String>();
            flagListTemp.add("all");
            flagListTemp.add("isreal");
            requestFlagList = flagListTemp
                    .toArray(new String[flagListTemp.size()]);
        } else {
            requestHardList = null;
            requestTypeList = null;
            requestFlagList = null;
        }
    }

    /**
     * Field names become the JSON keys of the POST body through Gson.
     */
    class SearchRangeRequestInfo {
        boolean audio;
        String inputtext;
        int pagenum;
        String subject;
        byte[] hardlist;
        String[] typelist;
        String[] flaglist;
        int pagesize;
    }

    /**
     * Mirrors the response JSON. A result of 0 is the only value treated as success.
     */
    class ResponseInfo {
        ResultInfo payload;
        String message;
        int result;
    }

    class ResultInfo {
        List<SearchQuestionResultModel> items;
        int size;
    }

    private void updateResultDatas(String url) {
        // Captured when the request is built. A pull up asks for the page after the last merged
        // one, for example page 3 when pageNum is 2.
        final int requestPage = refresh_mode == REFRESH_MODE_UP ? pageNum + 1 : pageNum;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                responseListener(), errorListener()) {
            // Volley calls this when it sends the request, so every field except requestPage is
            // read at that moment.
            @Override
            public byte[] getBody() {
                String json;
                byte[] data = null;
                Gson gson = new Gson();
                SearchRangeRequestInfo info = new SearchRangeRequestInfo();
                info.audio = search_from_voice;
                info.inputtext = originalContent;
                info.pagenum = requestPage;
                info.subject = searchRange.getString("subject");
                info.hardlist = requestHardList;
                info.typelist = requestTypeList;
                info.flaglist = requestFlagList;
                info.pagesize = pageSize;
                json = gson.toJson(info);

                // Encodes as UTF-8 so non-ASCII search text survives. If the encoding fails, the
                // body is null.
                try {
                    data = json.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return data;
            }
        };
        // Uses a 60-second timeout and no retries, so a slow search is never posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1f));
        RequestManager.addToRequestQueue(request, this);
    }

    Response.Listener<JSONObject> responseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingdialog != null && loadingdialog.isAdded()) {
                    loadingdialog.dismiss();
                }
                // Ends the pull animation whichever way the request was started.
                mPullRefreshListView.onRefreshComplete();
                Gson gson = new Gson();
                ResponseInfo resultInfo = gson.fromJson(response.toString(),
                        new TypeToken<ResponseInfo>() {
                        }.getType());

                if (resultInfo.result == 0) {
                    resultSize = resultInfo.payload.size;
                    if (resultSize > 0) {
                        // Restores the list after an earlier empty result hid it and disabled
                        // pulling.
                        if (mPullRefreshListView.getVisibility() == View.GONE) {
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            no_search_result.setVisibility(View.GONE);
                        }
                        if (refresh_mode == REFRESH_MODE_DOWN) {
                            resultList.clear();
                            resultList.addAll(resultInfo.payload.items);
                        } else {
                            resultList.addAll(resultInfo.payload.items);
                            // Advances pageNum only after an appended page arrives, so a failed
                            // pull up can be retried for the same page.
                            pageNum++;
                        }
                        resultAdapter.refresh(resultList);
                        if (refresh_mode == REFRESH_MODE_DOWN) {
                            mPullRefreshListView.getRefreshableView()
                                    .smoothScrollToPosition(0);
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            // A first page shorter than pageSize means nothing is left to load, so
                            // pulling is turned off. For example, 12 results with pageSize 20
                            // disables it.
                            if (resultList.size() < pageSize) {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        }
                    } else {
                        // An empty result swaps the list for the no-results view and blocks
                        // pulling.
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        mPullRefreshListView.setVisibility(View.GONE);
                        no_search_result.setVisibility(View.VISIBLE);
                    }
                } else {
                    Utils.showToast(activity, getString(R.string.undefine_error_tishi));
                }
            }
        };
    }

    /**
     * Set and cleared by the slide-out listener.
     */
    private boolean hideAniming = false;
    private Animation slideShow;
    private Animation slideHide;
    private String titleStr = "";

    /**
     * Visibility and clickability are changed only inside the animation listeners set up in
     * onCreate.
     */
    private void showRange(boolean show) {
        if (show) {
            range_layout.startAnimation(slideShow);
        } else {
            range_layout.startAnimation(slideHide);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the filter panel is showing, Back closes it instead of leaving. Presses during the
        // slide-out are consumed but ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && range_layout.getVisibility() == View.VISIBLE) {
            if (!hideAniming) {
                showRange(false);
                btn_back.setClickable(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_question_results_btn_back:
                finish();
                break;
            case R.id.search_question_results_range:
                showRange(true);
                // Blocks leaving and list clicks while the panel is open. Closing the panel
                // re-enables the back button.
                btn_back.setClickable(false);
                mPullRefreshListView.setClickable(false);
                break;
            case R.id.search_question_results_range_select:
                showRange(false);
                btn_back.setClickable(true);
                mPullRefreshListView.setClickable(true);
                ArrayList<String> typeListTemp = new ArrayList<String>();
                ArrayList<Byte> hardListTemp = new ArrayList<Byte>();

                // Turns checked cells into request values: row 0 maps to type names, and row 1
                // maps to Utils.select_hards entries at the same column.
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 10; j++) {
                        if (rangeOpt[i][j]) {
                            if (i == 0) {
                                typeListTemp.add(typeList[j]);
                            } else {
                                hardListTemp.add(Utils.select_hards[j]);
                            }
                            isRange = true;
                        }
                    }
                }

                // An empty row means no restriction, so the full option list is sent instead of an
                // empty one.
                if (typeListTemp.size() == 0) {
                    requestTypeList = typeList;
                } else {
                    requestTypeList = typeListTemp
                            .toArray(new String[typeListTemp.size()]);
                }

                if (hardListTemp.size() == 0) {
                    requestHardList = Utils.select_hards;
                } else {
                    // Unboxes the Byte values into the primitive byte[] that the request body
                    // field uses.
                    Byte[] hardstmp = hardListTemp.toArray(new Byte[hardListTemp.size()]);
                    requestHardList = new byte[hardstmp.length];
                    for (int i = 0; i < hardstmp.length; ++i) {
                        requestHardList[i] = hardstmp[i];
                    }
                }
                // count always reaches 20, so unchoose == count means no cell is checked.
                int count = 0;
                int unchoose = 0;
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 10; j++) {
                        count++;
                        if (!rangeOpt[i][j]) {
                            unchoose++;
                        }
                    }
                }
                // Uses the plain range icon when nothing is checked or titleChanged reports no
                // real restriction. Otherwise it shows the highlighted icon.
                if (unchoose == count || !titleChanged()) {
                    btn_range.setImageResource(R.drawable.search_question_results_btn_range_selector);
                } else {
                    btn_range.setImageResource(R.drawable.btn_screening_selected_range_19x19);
                }
                // Clears the visible list before a new first-page search with the current filters.
                if (isRange) {
                    resultList.clear();
                    resultAdapter.refresh(resultList);
                    refresh();
                }
                break;
            case R.id.search_question_results_range_hide_btn:
                showRange(false);
                btn_back.setClickable(true);
                break;
        }
    }

    /**
     * Returns false when each row either has its column 0 checked or has nothing checked. For
     * example, only rangeOpt[0][0] checked returns false, while only rangeOpt[0][3] checked gives
     * range0 = 1 and returns true.
     */
    private boolean titleChanged() {
        int range0 = 0;
        int range1 = 0;

        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 10; j++) {
                if (rangeOpt[0][j] && (i == 0)) {
                    range0++;
                }
                if (rangeOpt[1][j] && (i == 1)) {
                    range1++;
                }
            }
        }
        if ((rangeOpt[0][0] || range0 == 0) && (rangeOpt[1][0] || range1 == 0)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull down resets to page one and replaces the list, without the loading dialog that
        // refresh shows.
        if (mPullRefreshListView.isHeaderShown()) {
            pageNum = 1;
            refresh_mode = REFRESH_MODE_DOWN;
            initRequestData(isRange);
            updateResultDatas(search_url);
        }
        if (mPullRefreshListView.isFooterShown()) {
            // Stops paging once every reported result is loaded. With resultSize 45 and 20 per
            // page, pages 1 to 3 load, then the next pull up only completes and leaves
            // pull-from-start mode.
            if (resultList.size() >= resultSize) {
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refresh_mode = REFRESH_MODE_UP;
                initRequestData(isRange);
                updateResultDatas(search_url);
            }
        }
    }

    @Override
    public void response(String payload, int requestCode) {

    }

    @Override
    public void repeatRequest(int requestCode) {

    }

    @Override
    public void beforeLogin() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
