/*
 * Shows the questions returned for the current user token in a pull-to-refresh list, loaded ten at
 * a time from a POST service and narrowed by a slide-in panel of status, subject and difficulty
 * options. Lifecycle callbacks, pulls and filter confirmation set refresh_mode and requestMaxtime,
 * then call requestProblemList. The shared response callback either replaces the list (pull down)
 * or appends to it (pull up), and sets the footer mode from the page size. Deleting runs through
 * EventBus: one event stores the target id and row and opens a confirmation dialog, a second sends
 * the delete, and a success reply removes that row. A Handler polls every three seconds to close a
 * loading dialog that stays up too long, and EventBus registration spans onCreate to onDestroy.
 */
package com.torlanex.android.qiujieda.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.MyQuestionListAdapter;
import com.torlanex.android.qiujieda.adapter.SearchQuestionResultsRangeExpandaAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventDeleteMyQuestion;
import com.torlanex.android.qiujieda.event.EventDeleteMyQuestionById;
import com.torlanex.android.qiujieda.event.EventLoadingDialogDismiss;
import com.torlanex.android.qiujieda.event.EventLoginCancel;
import com.torlanex.android.qiujieda.event.EventMyQuestionRangeLayoutHide;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.model.ProblemItem;
import com.torlanex.android.qiujieda.model.SearchQuestionResultsExpandChileItem;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.myquestion.MyQuestionDetailsActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click handler for the three filter-panel buttons and its own refresh listener
 * for the list; network replies come back through response(), where the tag given to
 * responseListener tells the two request kinds apart.
 */
public class MyQuestionFragment extends VolleyBaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    // 查询下拉/上拉刷新数据
    private static final int REFRESH_MODE_DOWN = 1000;
    private static final int REFRESH_MODE_UP = 1001;

    /**
     * Tags passed to responseListener and used again by repeatRequest, so a reply or a retry
     * reaches the list query or the delete call.
     */
    private static final int REQUEST_PROBLEM_DATA = 7709;
    private static final int DELTE_MY_QUESTION = 7707;
    public static final int DELTE = 6720;

    private PullToRefreshListView mPullRefreshListView;
    private MyQuestionListAdapter adapter;
    private LoadingDialogFragment loadingdialog;
    private MyQuestionDeleteDialog delDialog;

    /**
     * Both are only ever increased: by 21 per filter confirmation and by the number of unticked
     * cells. onClick compares them when setting the filter icon.
     */
    int count = 0;
    int unchoose = 0;

    private LinearLayout search_question_results_none_tishi;
    private TextView myquestion_no_data_tishi;
    private ImageView btn_range, btn_range_select;
    private ImageButton btn_range_view_hide;

    private ExpandableListView range_expandlistview; //高级筛选下拉列表
    private SearchQuestionResultsRangeExpandaAdapter rangeExpandAdaper; //高级筛选器下拉列表适配器
    private List<List<SearchQuestionResultsExpandChileItem>> childDatas; //高级筛选下拉的数据源
    private Resources res;

    /**
     * String-array resources, one per filter group, in the order of rangeopt's rows: row 0 feeds
     * statuses, row 1 subjects and row 2 difficulties when onClick builds the query.
     */
    private int[] rangeChildArray = {R.array.my_question_range_expand_child1, R.array.my_question_range_expand_child2, R.array.search_question_results_range_expand_child2};
    /**
     * Selection matrix of three groups by up to seven options. Being static, it is shared by all
     * instances and outlives a recreated fragment; initSearchRangeData clears it only when no
     * filter is active, so otherwise the earlier selection carries over.
     */
    public static boolean[][] rangeopt = new boolean[3][7]; //高级筛选选中的项
    /**
     * Snapshot of rangeopt at the last confirmed filter; rangeSelect compares against it so that
     * confirming an unchanged selection sends no request.
     */
    private boolean[][] rangeoptOld = new boolean[3][7];
    private RelativeLayout range_layout; //高级筛选界面
    private Animation slideShow, slideHide;

    /**
     * Rows shown by the adapter. A pull down replaces them, a pull up extends them, and the last
     * item's createtime is the paging cursor.
     */
    private List<ProblemItem> problemsList = new ArrayList<ProblemItem>();
    private final int DIALOG_SHOW_TIME = 573; // loading dialog 定时检查的消息
    /**
     * Seconds the loading dialog has been polled for. The Handler raises it by 3 per tick, and
     * only EventLoadingDialogDismiss resets it to 0.
     */
    private int loadingDialogShowTime = 0;

    /**
     * Must be set before requestProblemList, because response() reads it to choose between
     * replacing and appending.
     */
    private int refresh_mode;
    /**
     * Row and id of the question awaiting deletion. They are stored when the delete is asked for
     * and used again on confirmation and on the success reply.
     */
    private int problemToDeletePosition;

    // paragrams for http request
    private String[] requestStatus;
    private String[] requestSubject;
    private String[] requestGrades;
    private byte[] requestHards;
    /**
     * Upper time bound sent with each list query: one day past now when loading from the top, or
     * the createtime of the last loaded item when paging.
     */
    private long requestMaxtime;
    /**
     * Page size. response() compares the payload size with a literal 10, so the two have to change
     * together.
     */
    private int requestQuerynumber;
    private String requestCustomerid;
    /**
     * Set when a page returns fewer than 10 items; onRefresh then ends a pull up at once instead
     * of asking for more.
     */
    private boolean load_all = false;
    private String problemToDeleteId;


    /**
     * Starts with every status, subject, grade and difficulty selected and no customer id. The
     * window ends one day ahead: 1000*3600*24 = 86,400,000 ms, which still fits in an int.
     */
    public MyQuestionFragment() {
        requestStatus = new String[]{"solved", "unsolved"};
        requestSubject = new String[]{"math", "physics", "chemistry", "biology", "geography", "others"};
        requestGrades = new String[]{"junior", "senior", "primary"};
        requestHards = new byte[]{0, 1, 2, 3, 4, 5};
        requestMaxtime = System.currentTimeMillis() + (1000*3600*24);
        requestQuerynumber = 10;
        requestCustomerid = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be assigned before initSearchRangeData, which reads the filter string arrays
        // through it.
        res = activity.getResources(); //拿到不同状态的资源

        // Created once per view and shared by onResume, filter confirmation and deleteProblem.
        loadingdialog = LoadingDialogFragment.newInstance(0, false);

        View view = inflater.inflate(R.layout.fragment_myquestion, container, false);

        btn_range = (ImageView) view.findViewById(R.id.my_question_range);
        range_layout = (RelativeLayout) view.findViewById(R.id.my_question_range_layout);
        btn_range_select = (ImageView) view.findViewById(R.id.my_question_range_select);
        btn_range_view_hide = (ImageButton) view.findViewById(R.id.my_question_range_view_hide_btn);
        search_question_results_none_tishi = (LinearLayout) view.findViewById(R.id.search_question_results_none_tishi);
        myquestion_no_data_tishi = (TextView) view.findViewById(R.id.myquestion_no_data_tishi);
        range_expandlistview = (ExpandableListView) view.findViewById(R.id.my_question_range_expandlist);
        range_expandlistview.setGroupIndicator(null);
        range_expandlistview.setChildDivider(getResources().getDrawable(R.drawable.search_screening_line_202x2));
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.my_question_list);

        //加载显示范围的动画
        slideShow = AnimationUtils.loadAnimation(activity, R.anim.slide_from_right_to_left);
        // The panel becomes visible as soon as the slide-in starts. Both range buttons stay
        // unclickable until it ends, so a second tap cannot start an overlapping animation.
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
            }
        });
        // 加载隐藏范围的动画
        slideHide = AnimationUtils.loadAnimation(activity, R.anim.slide_from_left_to_right);
        // Mirrors the show listener, but the panel is set GONE only when the slide-out ends, so it
        // stays visible while it animates away.
        slideHide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                btn_range.setClickable(false);
                btn_range_select.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                range_layout.setVisibility(View.GONE);
                btn_range.setClickable(true);
                btn_range_select.setClickable(true);
            }
        });

        // The adapter has to exist before onResume calls adapter.refresh, and initSearchRangeData
        // needs res assigned above.
        initPullRefreshListView();
        initSearchRangeData();

        btn_range.setOnClickListener(this);
        btn_range_select.setOnClickListener(this);
        btn_range_view_hide.setOnClickListener(this);

        // The icon follows the filter flag kept in the application object, so an active filter
        // still shows when the view is rebuilt.
        if (application.hasFilterStatus()) {
            btn_range.setImageResource(R.drawable.btn_screening_selected_range_19x19);
        } else {
            btn_range.setImageResource(R.drawable.search_question_results_btn_range_selector);
        }

        return view;
    }

    /**
     * Every reply closes the loading dialog first; the tag then decides how the JSON is parsed and
     * applied.
     */
    @Override
    public void response(String response, int tag) {

        if (loadingdialog.isAdded()) {
            loadingdialog.dismiss();
        }

        Gson gson = new Gson();
        switch (tag) {
            case REQUEST_PROBLEM_DATA:

                // Gson maps JSON keys onto ResponseInfo's field names, so those names must match
                // the service's keys.
                ResponseInfo resultInfo = gson.fromJson(response.toString(), new TypeToken<ResponseInfo>(){}.getType());
                mPullRefreshListView.onRefreshComplete();

                List<ProblemItem> tmp = resultInfo.payload;

                // Page size decides the footer. An empty page, or one under 10 items, disables
                // pulling up: 7 items sets load_all and PULL_FROM_START. Exactly 10 keeps BOTH so
                // the next page can be fetched.
                if (tmp.size() <= 0) {

                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    if (tmp.size() < 10) {
                        load_all = true;
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        // The no-new-questions toast appears only when at least one full page was
                        // already shown, so a short first load stays silent.
                        if (problemsList.size() >= 10) {
                            Utils.showToast(activity, R.string.myquestion_no_new_question);
                        }
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        search_question_results_none_tishi.setVisibility(View.GONE);
                    } else {
                        load_all = false;
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        search_question_results_none_tishi.setVisibility(View.GONE);
                    }
                }

                // A pull down replaces the rows and scrolls to the top; a pull up appends, so 10
                // loaded rows plus 4 new ones give 14.
                if (refresh_mode == REFRESH_MODE_DOWN) {
                    problemsList.clear();
                    // After clear, problemsList refers to the payload list itself, and later pages
                    // are appended to that object.
                    problemsList = tmp;
                    adapter.refresh(problemsList);
                    mPullRefreshListView.getRefreshableView().smoothScrollToPosition(0);
                } else {
                    problemsList.addAll(tmp);
                    adapter.refresh(problemsList);
                }

                // An empty result swaps the list for a hint, whose text depends on whether a
                // filter is active.
                if (problemsList.size() <= 0) {

                    search_question_results_none_tishi.setVisibility(View.VISIBLE);

                    if (application.hasFilterStatus()) {
                        myquestion_no_data_tishi.setText(R.string.search_question_no_result);
                    }else {
                        myquestion_no_data_tishi.setText(R.string.my_question_no_result);
                    }
                    mPullRefreshListView.setVisibility(View.GONE);
                }

                // When the application flag asks for a refresh, this load also jumps to the top
                // and then clears the flag, so only one reply acts on it.
                if (application.myQuestionNeedRefresh()) {
                    mPullRefreshListView.getRefreshableView().smoothScrollToPosition(0);
                    application.setMyQuestionNeedRefresh(false);
                }

                break;

            case DELTE_MY_QUESTION:

                NetResultInfo deleteResultInfo = gson.fromJson(response.toString(), new TypeToken<NetResultInfo>() {
                }.getType());

                // Result 0 removes the row stored by the delete event, 6001 shows the failure
                // toast, and any other code changes nothing.
                if (deleteResultInfo.getResult() == 0) {
                    Utils.showToast(activity, R.string.delete_question_success);
                    problemsList.remove(problemToDeletePosition);
                    adapter.refresh(problemsList);
                } else if (deleteResultInfo.getResult() == 6001) {
                    Utils.showToast(activity, R.string.delete_question_failed);
                }
                break;
        }
    }


    /**
     * For response type 8989 it closes the dialog and stops a running refresh; if no rows are
     * loaded, pulling up is disabled as well.
     */
    public void onEventMainThread(EventVolleyResponse event) {
        switch (event.getResponseType()) {
            case 8989:

                if (loadingdialog != null && loadingdialog.isAdded()) {

                    loadingdialog.dismiss();
                }
                if (mPullRefreshListView.isRefreshing()) {
                    mPullRefreshListView.onRefreshComplete();
                    if (ListUtils.isEmpty(problemsList)) {
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Hides the filter panel through showRange, so nothing happens if it is already hidden.
     */
    public void onEventMainThread(EventMyQuestionRangeLayoutHide event) { showRange(false); }


    /**
     * First step of deleting. The id and row go into fields for the EventDeleteMyQuestion handler
     * and for response(); the dialog is created once and then reused.
     */
    public void onEventMainThread(EventDeleteMyQuestionById event) {
        problemToDeleteId = event.getQuestionId();
        problemToDeletePosition = event.getPosition();
        if (delDialog == null) {
            delDialog = new MyQuestionDeleteDialog();
        }
        delDialog.show(getFragmentManager(), "delete my question");
    }


    /**
     * Second step of deleting: sends the request for the id stored by the
     * EventDeleteMyQuestionById handler.
     */
    public void onEventMainThread(EventDeleteMyQuestion event) { deleteProblem(problemToDeleteId); }


    /**
     * Resets the poll counter, so the next dialog shown gets a fresh budget of about 20 seconds.
     */
    public void onEventMainThread(EventLoadingDialogDismiss event) { loadingDialogShowTime = 0; }


    /**
     * dismissAllowingStateLoss closes the dialog without throwing even if the host's state has
     * already been saved.
     */
    @Override
    public void beforeLogin() {
        if (loadingdialog != null && loadingdialog.isAdded()) {
            loadingdialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Retries by tag. The list is reloaded from the top with the current requestMaxtime; a delete
     * is resent for the stored id.
     */
    @Override
    public void repeatRequest(int tag) {

        switch (tag) {

            case REQUEST_PROBLEM_DATA:
                refresh_mode = REFRESH_MODE_DOWN;
                requestProblemList();
                break;

            case DELTE_MY_QUESTION:
                deleteProblem(problemToDeleteId);
                break;
            default:
                break;
        }

    }

    /**
     * Registering here and unregistering in onDestroy keeps the onEventMainThread handlers active
     * for the fragment's whole life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Clears the refresh flag that onResume and response() check, so a later instance does not act
     * on it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mPullRefreshListView != null && mPullRefreshListView.isRefreshing()) {
            mPullRefreshListView.onRefreshComplete();
        }
        application.setMyQuestionNeedRefresh(false);
    }

    /**
     * Any cancelled result from an activity started by this fragment is broadcast as a login
     * cancel tagged with this fragment's name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) { EventBus.getDefault().post(new EventLoginCancel("myquestionfragment")); }
    }

    /**
     * If the refresh flag is set, the rows are cleared first, which forces a reload. With a token
     * and rows already loaded, it only redraws. Otherwise it reloads from the top with a fresh
     * one-day window, showing the loading dialog and starting the 3-second poll only when a token
     * exists.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 删除或新增问题时，需要将已有的列表置空，然后重新请求服务
        if (application.myQuestionNeedRefresh() && problemsList != null) {
            problemsList.clear();
        }

        // 如果已经登陆且问题列表不为空，只刷新列表，不用重新发起请求
        if (!StringUtils.isEmpty(application.getUserToken()) && problemsList != null && problemsList.size() > 0) {
            adapter.refresh(problemsList);
        } else {
            // 其他情况进行正常的流程
            if (!StringUtils.isEmpty(application.getUserToken())) {
                loadingdialog.show(getFragmentManager(), "my_question_fragment");
                handler.sendEmptyMessageDelayed(DIALOG_SHOW_TIME, 3000);
            }
            refresh_mode = REFRESH_MODE_DOWN;
            requestMaxtime = System.currentTimeMillis() + (1000*3600*24);
            requestProblemList();
        }


    }

    /**
     * The first branch closes a dialog that is attached. The second applies only when the dialog
     * is not attached, no token is set and it still reports itself visible.
     */
    @Override
    public void onStop() {
        super.onStop();

        // 在服务返回之后destory的情况
        if (loadingdialog != null && loadingdialog.isAdded()) {
            loadingdialog.dismissAllowingStateLoss();
        } else
            // 请求到网络正没返回的时候被destory
            if (loadingdialog != null && application.getUserToken() == null && loadingdialog.isVisible()) {
                loadingdialog.dismissAllowingStateLoss();
            }
    }

    /**
     * Hides the filter panel and any open delete dialog, so neither is still open when the
     * fragment returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        showRange(false);
        if (delDialog != null && delDialog.isAdded()) {
            delDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Holds the intended panel state rather than its visibility, which lags during the slide
     * animations; showRange uses it to ignore repeated calls.
     */
    private boolean isRangeShow = false; //高级筛选区域是否显示，默认隐藏

    public boolean isRangeShow() { return isRangeShow; }

    /**
     * Starts an animation only when the state actually changes, so calling showRange(false) on
     * pause with the panel already hidden does nothing.
     */
    private void showRange(boolean flag) {

        if (flag) {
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
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.my_question_range:
                showRange(true);
                break;

            // Confirming always hides the panel, but a request goes out only when the selection
            // differs from the last confirmed one.
            case R.id.my_question_range_select:
                showRange(false);

                if (rangeSelect()) { //范围发生了改变才重新请求服务器
                    // The snapshot is taken first, so the next confirmation compares against this
                    // selection.
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j< 7; j++) {
                            rangeoptOld[i][j] = rangeopt[i][j];
                        }
                    }

                    List<String> statustmp = new ArrayList<String>();
                    List<String> subjecttmp = new ArrayList<String>();
                    List<String> gradetmp = new ArrayList<String>();

                    // Grades are not part of the panel: the query always uses entries 1 to 3 of
                    // Utils.grades.
                    gradetmp.add(Utils.grades[1]);
                    gradetmp.add(Utils.grades[2]);
                    gradetmp.add(Utils.grades[3]);

                    List<Byte> hardtmp = new ArrayList<Byte>();

                    // Row i picks the target list and column j indexes the matching Utils array;
                    // for example, rangeopt[1][2] adds Utils.select_subjects[2].
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j< 7; j++) {
                            if (rangeopt[i][j]) {
                                if (i == 0) {
                                    statustmp.add(Utils.select_status[j]);
                                } else if (i == 1) {
                                    subjecttmp.add(Utils.select_subjects[j]);
                                } else {
                                    hardtmp.add(Utils.select_hards[j]);
                                }
                            }
                        }
                    }
                    // A group with nothing ticked falls back to its whole Utils array, so an empty
                    // group puts no restriction on the query.
                    if (statustmp.size() == 0) {
                        requestStatus = Utils.select_status;
                    } else
                        requestStatus = statustmp.toArray(new String[statustmp.size()]);
                    if (subjecttmp.size() == 0) {
                        requestSubject = Utils.select_subjects;
                    } else
                        requestSubject = subjecttmp.toArray(new String[subjecttmp.size()]);
                    if (gradetmp.size() == 0) {
                        requestGrades = Utils.grades;
                    } else
                        requestGrades = gradetmp.toArray(new String[gradetmp.size()]);

                    if (hardtmp.size() == 0) {
                        requestHards = Utils.select_hards;
                    } else {
                        // The Bytes are unboxed one at a time because the request body holds a
                        // primitive byte array.
                        Byte[] hardstmp = hardtmp.toArray(new Byte[hardtmp.size()]);
                        requestHards = new byte[hardstmp.length];
                        for (int i = 0; i < hardstmp.length; i++) {
                            requestHards[i] = hardstmp[i];
                        }
                    }
                    // A new filter restarts from the top with a fresh one-day window, replacing
                    // the current rows.
                    refresh_mode = REFRESH_MODE_DOWN;
                    requestMaxtime = System.currentTimeMillis() + (1000*3600*24);
                    loadingdialog.show(getFragmentManager(), "my_question_fragment");
                    handler.sendEmptyMessageDelayed(DIALOG_SHOW_TIME, 3000);
                    // count grows by 21 per confirmation and unchoose by the cells left unticked,
                    // so the two differ once any cell has been ticked at any confirmation.
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 7; j++) {
                            count++;
                            if (!rangeopt[i][j]) {
                                unchoose++;
                            }

                        }
                    }
                    // The filter flag and icon turn on only when that count check passes and
                    // titleChanged finds a group with a selection but its first option unticked;
                    // otherwise both are cleared.
                    if (unchoose != count && titleChanged()) {
                        application.setHasFilter(true);
                        btn_range.setImageResource(R.drawable.btn_screening_selected_range_19x19);

                    } else {
                        application.setHasFilter(false);
                        btn_range.setImageResource(R.drawable.search_question_results_btn_range_selector);
                    }
                    requestProblemList();
                }
                break;

            case R.id.my_question_range_view_hide_btn:
                showRange(false);
                break;
        }
    }

    //判断二级选项有选中条件有变化，都没选中也是没有变化
    private boolean titleChanged() {

        // Counts the ticked options in each group. The outer index only chooses which counter a
        // row feeds, so each row is counted once.
        int range1 = 0;
        int range2 = 0;
        int range3 = 0;

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 7; j++) {
                if (rangeopt[0][j] && i == 0) {
                    range1++;
                }

                if (rangeopt[1][j] && i == 1) {
                    range2++;
                }

                if (rangeopt[2][j] && i == 2) {
                    range3++;
                }
            }
        }
        // True when some group has a ticked option while its first option is unticked. If only
        // rangeopt[2][3] is ticked, range3 = 1 and the method returns true; ticking rangeopt[2][0]
        // as well stops that group from counting.
        if (((rangeopt[0][0] == false) && (range1 != 0)) ||
                ((rangeopt[1][0] == false) && (range2 != 0)) ||
                ((rangeopt[2][0] == false) && (range3 != 0))) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns on the first cell that differs from the snapshot; a matrix equal in all 21 cells
     * means there is nothing to send.
     */
    private boolean rangeSelect() {

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 7; j++) {
                if (rangeopt[i][j] != rangeoptOld[i][j]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The refresh listener and adapter must be in place before onResume triggers the first load.
     */
    private void initPullRefreshListView() {

        adapter = new MyQuestionListAdapter(activity, problemsList);
        adapter.setApplication(application);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Header and footer get separate pull labels, while the refreshing and release labels are
        // shared by both.
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_load));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_load));
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_load));
        mPullRefreshListView.setOnRefreshListener(this);

        mPullRefreshListView.setAdapter(adapter);
        // Row positions run one past the adapter's, so position - 1 picks the item: row 1 opens
        // item 0.
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(activity, MyQuestionDetailsActivity.class);
                Bundle b = new Bundle();
                b.putString("problemid", adapter.getItem(position - 1).id);
                b.putString("grade", adapter.getItem(position - 1).grade);
                b.putString("subject", adapter.getItem(position - 1).subject);
                b.putLong("time", adapter.getItem(position - 1).createtime);
                b.putString("imgUrl", adapter.getItem(position - 1).contentimageurl);
                b.putInt("hard", adapter.getItem(position - 1).hard);
                b.putString("vote", adapter.getItem(position - 1).vote);
                b.putString("comment", adapter.getItem(position - 1).comment);
                b.putLong("commenttime", adapter.getItem(position - 1).commenttime);
                b.putBoolean("isHurryUp", adapter.getItem(position - 1).hurriedup);
                // additionalStatus and showSearching go on the Intent itself and the rest into the
                // questioninfo bundle, so the details screen reads them from two places.
                i.putExtra("additionalStatus", adapter.getItem(position - 1).additionalStatus);
                // answered is true for status solved and showSearching for waitforprocess; both
                // comparisons ignore case.
                b.putBoolean("answered",
                        adapter.getItem(position - 1).status.equalsIgnoreCase("solved"));
                i.putExtra("showSearching",
                        adapter.getItem(position - 1).status.equalsIgnoreCase("waitforprocess"));

                i.putExtra("questioninfo", b);
                startActivity(i);
            }
        });
    }

    /**
     * Builds the three option groups from the string arrays, every item unticked, and gives them
     * to the expandable list.
     */
    private void initSearchRangeData() {
        childDatas = new ArrayList<List<SearchQuestionResultsExpandChileItem>>();
        rangeExpandAdaper = new SearchQuestionResultsRangeExpandaAdapter(activity, childDatas, 2);
        for (int i = 0; i < rangeChildArray.length; i++) {
            List<SearchQuestionResultsExpandChileItem> list = new ArrayList<SearchQuestionResultsExpandChileItem>();
            String[] childs = res.getStringArray(rangeChildArray[i]);
            for (int j = 0; j < childs.length; j++) {
                SearchQuestionResultsExpandChileItem item = new SearchQuestionResultsExpandChileItem(false, childs[j]);
                list.add(item);
            }
            childDatas.add(list);
        }

        // Without an active filter, both matrices and all request arrays go back to the
        // constructor's defaults. With one, the static rangeopt and the current request arrays are
        // kept.
        if (!application.hasFilterStatus()) {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 7; j++) {
                    rangeopt[i][j] = false;
                    rangeoptOld[i][j] = false;
                }
            }
            requestStatus = new String[]{"solved", "unsolved"};
            requestSubject = new String[]{"math", "physics", "chemistry", "biology", "geography", "others"};
            requestGrades = new String[]{"junior", "senior", "primary"};
            requestHards = new byte[]{0, 1, 2, 3, 4, 5};
        }

        range_expandlistview.setAdapter(rangeExpandAdaper);
        rangeExpandAdaper.refresh(childDatas);
    }

    /**
     * A header pull reloads from the top. A footer pull either stops at once when load_all is set
     * or asks for the page older than the last row, using its createtime as maxtime.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (mPullRefreshListView.isHeaderShown()) {
            refresh_mode = REFRESH_MODE_DOWN;
            requestMaxtime = System.currentTimeMillis() + (1000*3600*24);
            requestProblemList();
        }

        if (mPullRefreshListView.isFooterShown()) {
            if (load_all) {
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                // With no rows there is no cursor, so no page request is sent.
                if (!ListUtils.isEmpty(problemsList)) {
                    refresh_mode = REFRESH_MODE_UP;
                    requestMaxtime = problemsList.get(problemsList.size() - 1).createtime;
                    requestProblemList();
                }
            }
        }
    }

    /**
     * The body is built inside getBody, so the filter and paging fields are read when Volley asks
     * for the body, not when this request object is created.
     */
    private void requestProblemList() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://api.example:8080/userservicev1/api/problemv1/listbycustomer.json", null,
                responseListener(REQUEST_PROBLEM_DATA), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                RequestInfo info = new RequestInfo();
                info.usertoken = application.getUserToken();
                info.status = requestStatus;
                info.subjects = requestSubject;
                info.grades = requestGrades;
                info.hards = requestHards;
                info.maxtime = requestMaxtime;
                info.querynumber = requestQuerynumber;
                info.customerid = requestCustomerid;
                // Gson writes RequestInfo's field names as the JSON keys, so renaming a field
                // changes what the service receives.
                String s = gson.toJson(info);
                byte[] request = null;
                try {
                    request = s.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        };

        executeRequest(request);
    }

    /**
     * Shows the loading dialog and starts its poll before sending; the reply reaches response()
     * under the DELTE_MY_QUESTION tag.
     */
    private void deleteProblem(String id){

        loadingdialog.show(getFragmentManager(), "delete my question");
        handler.sendEmptyMessageDelayed(DIALOG_SHOW_TIME, 3000);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://api.example:8080/userservicev1/api/problemv1/delete.json", null,
                responseListener(DELTE_MY_QUESTION), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                DeleteRequestInfo info = new DeleteRequestInfo();
                info.usertoken = application.getUserToken();
                info.problemid = id;
                String s = gson.toJson(info);
                byte[] request = null;
                try {
                    request = s.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        };

        executeRequest(request);
    }

    // 每3秒检查一次，超过20秒后关闭 loading dialog
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The counter goes 0, 3, … 21 over seven ticks, and the eighth tick sees 21 > 20 and
            // dismisses, about 24 seconds after the dialog appeared. Once the dialog is no longer
            // attached, no further tick is scheduled.
            if (msg.what == DIALOG_SHOW_TIME && loadingdialog != null) {
                if (loadingdialog.isAdded()) {
                    if (loadingDialogShowTime > 20) {
                        loadingdialog.dismiss();
                    } else {
                        loadingDialogShowTime += 3;
                        handler.sendEmptyMessageDelayed(DIALOG_SHOW_TIME, 3000);
                    }
                }
            }
        }
    };

    /**
     * Its field names are the JSON keys of the list query body that getBody serializes.
     */
    class RequestInfo {
        String usertoken;
        String[] status;
        String[] subjects;
        String[] grades;
        byte[] hards;
        long maxtime;
        int querynumber;
        String customerid;
    }

    /**
     * Parsed from the list reply; response() reads only payload.
     */
    class ResponseInfo {
        int result;
        String message;
        List<ProblemItem> payload;
    }
    /**
     * Body of the delete call; its reply is parsed as NetResultInfo instead.
     */
    class DeleteRequestInfo {

        String usertoken;
        String problemid;
    }
}
