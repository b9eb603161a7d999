/*
 * Shows a paged ranking of questions for one grade, subject and time range, loaded from a POST
 * endpoint chosen by grade. onCreate fixes the time range from the "position" argument and
 * registers for EventBus events, and onCreateView builds the pull-to-refresh list and calls
 * refresh() for page 1. Pull-down reloads page 1 and replaces the rows, pull-up appends the next
 * page up to page 10, and responseListener2 turns each RankingModel into a
 * SearchQuestionResultModel. A subject-change event swaps grade and subject and reloads, and a
 * Volley response event of type 8989 closes the loading dialog and the refresh spinner.
 */
package com.torlanex.android.qiujieda.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.SearchResultsListAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventSearchRankSubjectChange;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.net.model.RankingModel;
import com.torlanex.android.qiujieda.net.model.SearchQuestionResultModel;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchRankContentFragment extends VolleyBaseFragment implements
    PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView mPullRefreshListView;
    private LoadingDialogFragment loadingdialog;

    private SearchResultsListAdapter adapter;
    /**
     * 1-based page number sent in each request body; onRefresh keeps it within 1..10.
     */
    private int pageNum = 1;

    /**
     * One Bundle is reused for every request: updateResultDatas rewrites grade and subject in it,
     * and the adapter and the click intents hold this same object.
     */
    private Bundle searchRange;

    private ArrayList<SearchQuestionResultModel> rankingList;

    private String rankTime;
    private String url;

    /**
     * responseListener2 reads this to decide whether a page replaces the rows (DOWN) or is
     * appended (UP). It stays 0 until the first pull, so the first load neither clears nor is
     * marked as appending, which works because the list starts empty.
     */
    private int refresh_mode;// 刷新操作
    private final static int REFRESH_MODE_DOWN = 1000;// 向下刷新
    private final static int REFRESH_MODE_UP = 1001;// 向上刷新

    /**
     * Indexed by the "position" argument, so positions 0..4 map to these keys; the chosen key is
     * sent as topchannel and picks which visit counter is shown.
     */
    private String[] times = {"daily", "weekly", "monthly", "total", "recommend"};

    private int gradeId;
    private int subjectId;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Matched by the unregister in onDestroy, so events are received for the whole life of the
        // fragment instance.
        EventBus.getDefault().register(this);
        
        gradeId = getArguments().getInt("gradeId");
        subjectId = getArguments().getInt("subjectId");
        // A missing position falls back to 0, the daily ranking.
        rankTime = times[getArguments().getInt("position", 0)];
        searchRange = new Bundle();
        loadingdialog = LoadingDialogFragment.newInstance(0, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_rank_content, container, false);
            
            mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.search_rank_list_listview);
            // BOTH enables pull-down and pull-up; onRefresh and responseListener2 switch to
            // PULL_FROM_START once page 10 is reached.
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_load));
            mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_load));
            mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
            mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_load));
            mPullRefreshListView.setOnRefreshListener(this);
            rankingList = new ArrayList<SearchQuestionResultModel>();
            adapter = new SearchResultsListAdapter(activity, rankingList);
            adapter.setIsRanking(true);// 排行榜页面
            mPullRefreshListView.setAdapter(adapter);
            mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(activity, ResultDetailsActivity.class);
                    // Position is reduced by one for the leading row the pull-to-refresh list
                    // places ahead of the data, so tapped row 1 maps to adapter item 0.
                    intent.putExtra("questionid", adapter.getItem(position - 1).id);
                    intent.putExtra("searchrange", searchRange);
                    startActivity(intent);
                }
            });
            // Each new view loads page 1 with the loading dialog shown.
            refresh();
        return view;
    }

    /**
     * Maps grade 1, 2 and 3 to their ranking endpoints; any other grade leaves the URL null.
     */
    private String getRankUrl() {
        String urlTmp = null;
        switch (gradeId) {
        case 1:
            urlTmp = "http://xx.rank.example/apiv4/exer/top.json";
            break;
        case 2:
            urlTmp = "http://www.rank.example/apiv4/exer/top.json";
            break;
        case 3:
            urlTmp = "http://gz.rank.example/apiv4/exer/top.json";
            break;
        default:
            break;
        }
        return urlTmp;
    }

    /**
     * Gson writes these field names as the JSON keys of the request body.
     */
    class RequestInfo {
        int pagenum;
        int pagesize;
        String topchannel;
        String subject;
    }

    /**
     * responseListener2 treats result 0 as success and reads the rows from payload.items.
     */
    class ResponseInfo {
        int result;
        String message;
        ResultInfo payload;
    }

    class ResultInfo {
        List<RankingModel> items;
    }

    /**
     * The shown header or footer tells which way the user pulled. For example, once pages 1..10
     * are loaded (10 rows each, 100 in all), a pull-up finds pageNum 10, ends the spinner, turns
     * off pull-up and shows the no-more toast without sending a request.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        
        url = getRankUrl();
        if (mPullRefreshListView.isHeaderShown()) {
            refresh_mode = REFRESH_MODE_DOWN;
            pageNum = 1;
            updateResultDatas(url);
        }
        else
            if (mPullRefreshListView.isFooterShown()) {
                if (pageNum >= 10) {
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    Utils.showToast(activity, R.string.no_more_result);
                    return;
                }
                refresh_mode = REFRESH_MODE_UP;
                pageNum++;
                updateResultDatas(url);
            }
    }

    /**
     * Always starts from page 1 and leaves refresh_mode unchanged, so a caller that needs an empty
     * list must clear it first, as the subject-change handler does.
     */
    private void refresh() {
        url = getRankUrl();
        pageNum = 1;
        loadingdialog.show(getFragmentManager(), "search rank content fragment");
        updateResultDatas(url);
    }

    /**
     * EventBus runs this on the main thread because of the onEventMainThread name. The list is
     * cleared before refresh because refresh() keeps the last refresh_mode, and after a pull-up
     * the reload would otherwise append to the old rows.
     */
    public void onEventMainThread(EventSearchRankSubjectChange event) {
        gradeId = event.getGrade();
        subjectId = event.getSubject();
        rankingList.clear();
        refresh();
        // Scrolls back to the first row so the new ranking is seen from the top.
        mPullRefreshListView.getRefreshableView().setSelection(0);
    }

    /**
     * Only type 8989 is handled: it dismisses the dialog if it is attached and stops a running
     * pull, so the list is not left spinning.
     */
    public void onEventMainThread(EventVolleyResponse event) {
        switch (event.getResponseType()) {
        case 8989:
            if (loadingdialog != null
                && loadingdialog.isAdded()) {
                loadingdialog.dismiss();
            }
            
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
            break;
        default:
            break;
        }
    }

    private void updateResultDatas(String url) {
        // The grade and subject name stored here are what the adapter and the detail intents
        // receive; subjectId indexes Utils.subjects.
        searchRange.putInt("grade", gradeId);
        searchRange.putString("subject", Utils.subjects[subjectId]);
        adapter.setSearchRange(searchRange);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, responseListener2(), errorListener()) {

            // Volley calls getBody when it sends the request, so pageNum, rankTime and the subject
            // are read at that moment, not when the request object is built. The body is UTF-8
            // JSON; if encoding fails, the body is null.
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                RequestInfo info = new RequestInfo();
                info.pagenum = pageNum;
                info.pagesize = 10;
                info.topchannel = rankTime;
                info.subject = searchRange.getString("subject");
                String payload = gson.toJson(info);
                byte[] request = null;
                try {
                    request = payload.getBytes("utf-8");
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        };
        executeRequest(request);
    }

    private Response.Listener<JSONObject> responseListener2() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingdialog != null
                    && loadingdialog.isAdded()) {
                    loadingdialog.dismiss();
                }
                Gson gson = new Gson();
                ResponseInfo resultInfo = gson.fromJson(response.toString(), new TypeToken<ResponseInfo>() {
                }.getType());
                // A non-zero result only stops the spinner and shows a generic error toast,
                // leaving the current rows in place.
                if (resultInfo.result == 0) {
                    if (pageNum <= 10) {
                        if (resultInfo.payload != null) {
                            if (resultInfo.payload.items != null) {
                                List<RankingModel> l = resultInfo.payload.items;
                                // DOWN replaces the rows with the new page; UP keeps them and
                                // appends.
                                if (refresh_mode == REFRESH_MODE_DOWN) {
                                    rankingList.clear();
                                }
                                else
                                    if (refresh_mode == REFRESH_MODE_UP) {
                                    }
                                for (RankingModel item : l) {
                                    SearchQuestionResultModel object = new SearchQuestionResultModel();
                                    object.id = item.id;
                                    object.displayStr = item.displayStr;
                                    object.hard = item.hard;
                                    object.subject = item.subject;
                                    // The visit count shown follows the time range: daily, weekly
                                    // and monthly use their matching counters, while total and
                                    // recommend both use totalVisits.
                                    if (rankTime.equalsIgnoreCase(times[0])) {
                                        object.totalvisits = item.dailyVisits;
                                    }
                                    else
                                        if (rankTime.equalsIgnoreCase(times[1])) {
                                            object.totalvisits = item.weeklyVisits;
                                        }
                                        else
                                            if (rankTime.equalsIgnoreCase(times[2])) {
                                                object.totalvisits = item.monthlyVisits;
                                            }
                                            else
                                                if (rankTime.equalsIgnoreCase(times[3])) {
                                                    object.totalvisits = item.totalVisits;
                                                }
                                                else {
                                                    object.totalvisits = item.totalVisits;
                                                }
                                    rankingList.add(object);
                                }
                                adapter.refresh(rankingList);
                                mPullRefreshListView.onRefreshComplete();
                            }
                            else {
                                // A missing payload or missing items end the pull and show the
                                // no-result toast without touching the rows.
                                mPullRefreshListView.onRefreshComplete();
                                Utils.showToast(activity, R.string.no_search_result);
                            }
                        }
                        else {
                            mPullRefreshListView.onRefreshComplete();
                            Utils.showToast(activity, R.string.no_search_result);
                        }
                        // At page 10 pull-up is turned off. Any other page, including page 1 after
                        // a pull-down, turns BOTH back on so paging can resume.
                        if (pageNum == 10) {
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        else {
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                    else {
                        mPullRefreshListView.onRefreshComplete();
                    }
                }
                else {
                    mPullRefreshListView.onRefreshComplete();
                    Utils.showToast(activity, getString(R.string.undefine_error_tishi));
                }
            }
        };
    }

    /**
     * beforeLogin, response and repeatRequest are left empty: this fragment handles its replies in
     * responseListener2 and the 8989 event.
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
}
