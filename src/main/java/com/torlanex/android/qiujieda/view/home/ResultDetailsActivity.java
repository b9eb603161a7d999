/*
 * Shows the full details of one question. On creation it POSTs the question id to an exercise
 * endpoint chosen by grade, then splits the reply into argument bundles for four tab fragments and
 * shows the details tab first. Tab buttons swap the container fragment through setContainer, which
 * tracks the selected tab in currentItem and restyles the buttons. A pop-up "more" panel offers
 * collecting, which first fetches the user's exercise books and then opens a favorite dialog, as
 * well as sharing a link and reporting a bug. One loading dialog is shared by both requests and is
 * dismissed by their responses, by the login hook and by event-bus events.
 */
package com.torlanex.android.qiujieda.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.BugReportFragment;
import com.torlanex.android.qiujieda.component.FavoritDialogFragment;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventDialogDismiss;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.fragment.KnowledgeFragment;
import com.torlanex.android.qiujieda.fragment.RelateFragment;
import com.torlanex.android.qiujieda.fragment.ResultDetailsFragment;
import com.torlanex.android.qiujieda.fragment.SimilarFragment;
import com.torlanex.android.qiujieda.model.JsonExerciseBookForAddExercise;
import com.torlanex.android.qiujieda.model.PaperItem;
import com.torlanex.android.qiujieda.model.RelatedModel;
import com.torlanex.android.qiujieda.model.RelatedUrlInfo;
import com.torlanex.android.qiujieda.model.SearchResultInfo;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the one onClick switch below handles every button on the
 * screen.
 */
public class ResultDetailsActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {

    private Button btn_details, btn_similar, btn_knowledge, btn_relate;
    private ImageView btn_back, btn_more, btn_collect, btn_share, btn_bugreport;
    private TextView title;
    private LinearLayout layout_more;
    private View hide_layout_more;

    /**
     * The four tab fragments are created once and reused, so switching tabs never rebuilds them or
     * loses the arguments set on them.
     */
    private ResultDetailsFragment detailsFragment;
    private SimilarFragment similarFragment;
    private KnowledgeFragment knowledgeFragment;
    private RelateFragment relateFragment;
    private String questionId;
    /**
     * Shared by the question request and the favorite-books request; every dismissal checks
     * isAdded first, because it may already be hidden.
     */
    private LoadingDialogFragment loadingDialog;

    /**
     * Starts at -1 so that the first setContainer call, with id 0, always commits a transaction.
     */
    private int currentItem = -1;
    /**
     * Request code used by the favorite-books request; response and repeatRequest switch on it.
     */
    private static final int REQUEST_FAVORITE_BOOKS = 7717;
    private FavoritDialogFragment favoriteDialog;

    /**
     * Bundle from the launching intent; its int "grade" picks the host and indexes Utils.grades,
     * and its "subject" string goes into the favorites request.
     */
    private Bundle searchRange;
    private LinearLayout img_no_res_error;
    private LinearLayout result_details_bottombar;
    private String url;
    /**
     * HTML handed to the details fragment: the statement wrapped in a div, followed by the script
     * and style text.
     */
    private String resultUrl;
    private String jsString;
    private String cssString;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; without it neither onEventMainThread overload
        // would receive events.
        EventBus.getDefault().register(this);
        handler = new Handler();
        // Asset text is loaded before the request is sent, so the response listener can append it
        // to the question HTML.
        jsString = Utils.getFromAssets(activity, "handwritingold/js/picadj5.js");
        cssString = Utils.getFromAssets(activity, "handwritingold/css/comp.css");
        setContentView(R.layout.activity_result_details);
        loadingDialog = LoadingDialogFragment.newInstance(0, false);
        questionId = getIntent().getStringExtra("questionid");
        // searchRange must be present in the intent, otherwise the getInt on the next line throws.
        searchRange = getIntent().getBundleExtra("searchrange");
        // Grade 3 selects the gz host, and every other grade the www host; the share link in
        // onClick uses the same rule.
        url = searchRange.getInt("grade") == 3 ? "http://gz.qa-app.example/apiv4/exercise.json"
                : "http://www.qa-app.example/apiv4/exercise.json";
        // The fragments must exist before loadDatas, because the response listener sets their
        // arguments.
        detailsFragment = new ResultDetailsFragment();
        similarFragment = new SimilarFragment();
        knowledgeFragment = new KnowledgeFragment();
        relateFragment = new RelateFragment();
        // The request is sent before initViews; the listener uses views bound there, and Volley
        // delivers its result asynchronously.
        loadDatas();
        initViews();
    }

    private void loadDatas() {
        loadingDialog.show(getSupportFragmentManager(), "request question details");
        // The constructor's body is null because getBody is overridden to send a JSON object of
        // the form {"id": questionId}.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, loadDataResponseListener(), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                RequestInfo info = new RequestInfo();
                info.id = questionId;
                String payload = gson.toJson(info);
                byte[] request = null;
                try {
                    // UTF-8 is always supported by Java, so the catch is not expected to run; if
                    // it did, the body would be null.
                    request = payload.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        };

        executeRequest(request);
    }

    private Response.Listener<JSONObject> loadDataResponseListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Uses the state-loss variant because the reply can arrive after the activity has
                // saved its state.
                if (loadingDialog != null && loadingDialog.isAdded()) loadingDialog.dismissAllowingStateLoss();
                Gson gson = new Gson();
                ResponseInfo responseInfo = gson.fromJson(response.toString(), new TypeToken<ResponseInfo>() {}.getType());
                // Result 0 is success. Result 1001 shows the error panel plus a not-found toast,
                // and any other code shows only the panel and hides the bottom bar.
                if (responseInfo.result == 0) {
                    SearchResultInfo resultInfo = responseInfo.payload;
                    // A success reply with a null payload leaves the container empty, with no
                    // fragment attached and no error shown.
                    if (resultInfo != null) {
                        String stmt = resultInfo.stmt;
                        resultUrl = new StringBuilder().append("<div class=\"exer_content\">").append(stmt).append("</div>").append(jsString).append(cssString)
                                .toString();
                        Bundle detailsBundle = new Bundle();
                        detailsBundle.putInt("hard", resultInfo.hard);
                        detailsBundle.putString("resultUrl", resultUrl);
                        detailsBundle.putString("answerlist", gson.toJson(resultInfo.solutions));
                        detailsBundle.putInt("totalvisits", resultInfo.totalvisits);
                        detailsFragment.setArguments(detailsBundle);
                        // Only the details fragment is attached now; the other three just receive
                        // arguments and are attached when their tab is clicked.
                        setContainer(detailsFragment, 0);
                        Bundle similarBundle = new Bundle();
                        similarBundle.putBundle("searchRange", searchRange);
                        similarBundle.putString("similarList", gson.toJson(resultInfo.esList));
                        similarFragment.setArguments(similarBundle);

                        Bundle knowledgeBundle = new Bundle();
                        knowledgeBundle.putString("kplist", gson.toJson(resultInfo.kplist));
                        knowledgeFragment.setArguments(knowledgeBundle);

                        // Flattens two sections into one list tagged by type: 1 for the paper
                        // header, 2 for a paper carrying its id, 3 for the link header and 4 for a
                        // link carrying its url. For example, two papers and one link give types
                        // [1, 2, 2, 3, 4]. An empty section adds no header.
                        List<RelatedModel> relateList = new ArrayList<RelatedModel>();
                        if (resultInfo.simpapers != null && resultInfo.simpapers.size() > 0) {
                            RelatedModel title = new RelatedModel(getString(R.string.result_paper), null, 1);
                            relateList.add(title);
                            for (PaperItem info : resultInfo.simpapers) {
                                RelatedModel item = new RelatedModel(info.displayName, info.id, 2);
                                relateList.add(item);
                            }
                        }
                        if (resultInfo.relatedurllist != null && resultInfo.relatedurllist.size() > 0) {
                            RelatedModel title = new RelatedModel(getString(R.string.result_link), null, 3);
                            relateList.add(title);
                            for (RelatedUrlInfo info : resultInfo.relatedurllist) {
                                RelatedModel item = new RelatedModel(info.title, info.url, 4);
                                relateList.add(item);
                            }
                        }
                        Bundle relateBundle = new Bundle();
                        // Passed as a JSON string, so RelateFragment must decode it with the same
                        // RelatedModel shape.
                        relateBundle.putString("relateList", gson.toJson(relateList));
                        relateBundle.putBundle("searchRange", searchRange);
                        relateFragment.setArguments(relateBundle);
                    }
                } else if (responseInfo.result == 1001) {
                    img_no_res_error.setVisibility(View.VISIBLE);
                    result_details_bottombar.setVisibility(View.GONE);
                    Utils.showToast(activity, R.string.exer_resource_not_found);
                } else {
                    img_no_res_error.setVisibility(View.VISIBLE);
                    result_details_bottombar.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Binds every view and routes all clickable ones to onClick; it must run before any response
     * touches img_no_res_error or result_details_bottombar.
     */
    private void initViews() {
        title = (TextView) findViewById(R.id.results_details_title);
        btn_back = (ImageView) findViewById(R.id.results_details_btn_back);
        btn_more = (ImageView) findViewById(R.id.results_details_more);
        layout_more = (LinearLayout) findViewById(R.id.result_details_layout_more);
        hide_layout_more = findViewById(R.id.layout_more_hide_btn);
        btn_collect = (ImageView) findViewById(R.id.result_more_btn_collect);
        btn_share = (ImageView) findViewById(R.id.result_more_btn_share);
        btn_bugreport = (ImageView) findViewById(R.id.result_more_btn_bugreport);
        btn_details = (Button) findViewById(R.id.result_btn_details);
        btn_similar = (Button) findViewById(R.id.result_btn_similar);
        btn_knowledge = (Button) findViewById(R.id.result_btn_knowledge);
        btn_relate = (Button) findViewById(R.id.result_btn_relate);
        img_no_res_error = (LinearLayout) findViewById(R.id.question_error_tishi);
        result_details_bottombar = (LinearLayout) findViewById(R.id.result_details_bottombar);
        btn_back.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        btn_collect.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_bugreport.setOnClickListener(this);
        btn_details.setOnClickListener(this);
        btn_similar.setOnClickListener(this);
        btn_knowledge.setOnClickListener(this);
        btn_relate.setOnClickListener(this);
        hide_layout_more.setOnClickListener(this);
    }

    /**
     * Replaces the container only when the tab changes, so tapping the current tab again does
     * nothing but close the more panel. It commits with state loss allowed because it is also
     * called from the async response.
     */
    private void setContainer(Fragment fragment, int id) {
        if (currentItem != id) {
            currentItem = id;
            setButtonBgres(id);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.result_details_container, fragment).commitAllowingStateLoss();
        }
        if (layout_more.getVisibility() == View.VISIBLE) layout_more.setVisibility(View.GONE);
    }

    /**
     * First resets all four buttons to their selector backgrounds, then gives only the chosen one
     * its selected image. The more button is shown only on the details tab (id 0). An id outside 0
     * to 3 leaves every button in its reset state.
     */
    private void setButtonBgres(int id) {
        btn_details.setBackgroundResource(R.drawable.detailed_tool_icon1_selector);
        btn_similar.setBackgroundResource(R.drawable.detailed_tool_icon2_selector);
        btn_knowledge.setBackgroundResource(R.drawable.detailed_tool_icon3_selector);
        btn_relate.setBackgroundResource(R.drawable.detailed_tool_icon4_selector);
        switch (id) {
            case 0:
                btn_more.setVisibility(View.VISIBLE);
                btn_details.setBackgroundResource(R.drawable.detailed_tool_icon12_40x37);
                break;
            case 1:
                btn_more.setVisibility(View.GONE);
                btn_similar.setBackgroundResource(R.drawable.detailed_tool_icon22_40x37);
                break;
            case 2:
                btn_more.setVisibility(View.GONE);
                btn_knowledge.setBackgroundResource(R.drawable.detailed_tool_icon32_40x37);
                break;
            case 3:
                btn_more.setVisibility(View.GONE);
                btn_relate.setBackgroundResource(R.drawable.detailed_tool_icon42_40x37);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.results_details_btn_back:
                finish();
                break;
            // Toggles the more panel; the layout_more_hide_btn case below and the three panel
            // actions also close it.
            case R.id.results_details_more:
                if (layout_more.getVisibility() == View.VISIBLE) {
                    layout_more.setVisibility(View.GONE);
                } else {
                    layout_more.setVisibility(View.VISIBLE);
                }
                break;
            // Each tab case sets the title before switching, so the title changes even when the
            // tab is already selected.
            case R.id.result_btn_details:
                title.setText(R.string.result_detail);
                setContainer(detailsFragment, 0);
                break;
            case R.id.result_btn_similar:
                title.setText(R.string.result_similar);
                setContainer(similarFragment, 1);
                break;
            case R.id.result_btn_knowledge:
                title.setText(R.string.result_knowledge);
                setContainer(knowledgeFragment, 2);
                break;
            case R.id.result_btn_relate:
                title.setText(R.string.result_recommend);
                setContainer(relateFragment, 3);
                break;
            case R.id.result_more_btn_collect:
                layout_more.setVisibility(View.GONE);
                showFavoriteDialog();
                break;
            case R.id.result_more_btn_share:
                layout_more.setVisibility(View.GONE);
                // The link is the grade host plus the question id; for example, grade 3 with id
                // "abc" gives the gz exercise path ending in "/abc".
                Utils.showShareExer(activity, activity,
                        new StringBuilder().append(searchRange.getInt("grade") == 3 ? "http://gz.qa-app.example/exercise/"
                                : "http://www.qa-app.example/exercise/")
                                .append(questionId).toString());
                break;
            case R.id.result_more_btn_bugreport:
                layout_more.setVisibility(View.GONE);
                // A new dialog is built on each click, carrying the hint string id, the question
                // id and the current user token.
                BugReportFragment bugdialog = new BugReportFragment();
                Bundle bugBundle = new Bundle();
                bugBundle.putInt("bug_report_tishi", R.string.bug_report_tishi);
                bugBundle.putString("questionId", questionId);
                bugBundle.putString("usertoken", application.getUserToken());
                bugdialog.setArguments(bugBundle);
                bugdialog.show(getSupportFragmentManager(), "search question");
                break;
            case R.id.layout_more_hide_btn:
                layout_more.setVisibility(View.GONE);
                break;
        }
    }

    private void showFavoriteDialog() {
        // The isAdded check avoids showing the same dialog fragment twice when this runs again
        // from repeatRequest.
        if (loadingDialog != null && !loadingDialog.isAdded()) loadingDialog.show(getSupportFragmentManager(), "request favorite books");
        requestFavoriteBooks();
    }

    /**
     * The reply goes through the base-class responseListener with REQUEST_FAVORITE_BOOKS, so it
     * reaches the matching case in response.
     */
    private void requestFavoriteBooks() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://appapi.qa-app.example:8080/userservicev1/api/exercisebook/listexercisebooksbyexercise.json", null,
                responseListener(REQUEST_FAVORITE_BOOKS), errorListener()) {

            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                RequestFavoriteBooksInfo info = new RequestFavoriteBooksInfo();
                info.usertoken = application.getUserToken();
                info.id = questionId;
                info.type = "exercise";
                info.subject = searchRange.getString("subject");
                // The grade int from searchRange is used as an index into Utils.grades and must
                // lie inside that array.
                info.grade = Utils.grades[searchRange.getInt("grade")];
                String payload = gson.toJson(info);
                byte[] request = null;
                try {
                    request = payload.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        };

        executeRequest(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any favorite dialog still showing is closed whenever the activity returns to the
        // foreground.
        if (favoriteDialog != null && favoriteDialog.isAdded()) favoriteDialog.dismissAllowingStateLoss();
    }

    @Override
    public void response(String payload, int requestCode) {
        // Dismisses with plain dismiss, unlike the question listener, and runs before the payload
        // is parsed.
        if (loadingDialog != null && loadingDialog.isAdded()) loadingDialog.dismiss();
        Gson gson;
        switch (requestCode) {
            // REQUEST_FAVORITE_BOOKS is the only code this class passes to responseListener, so it
            // is the only case handled here.
            case REQUEST_FAVORITE_BOOKS:
                gson = new Gson();
                ResponseFavoriteBooksInfo resultInfo = gson.fromJson(payload, new TypeToken<ResponseFavoriteBooksInfo>() {}.getType());
                // A new dialog replaces the field on every reply, using the fetched book list, the
                // question id and the same grade and subject as the request.
                favoriteDialog = new FavoritDialogFragment(false, null, application.getUserToken(), resultInfo.payload, questionId, "exercise",
                        Utils.grades[searchRange.getInt("grade")], searchRange.getString("subject"));
                favoriteDialog.show(getSupportFragmentManager(), "result details activity");
                break;
        }
    }

    @Override
    public void repeatRequest(int requestCode) {
        switch (requestCode) {
            case REQUEST_FAVORITE_BOOKS:
                showFavoriteDialog();
                break;
        }
    }

    @Override
    public void beforeLogin() {
        // Clears the loading dialog whenever the base class invokes this hook, so it does not stay
        // over the next screen.
        if (loadingDialog != null && loadingDialog.isAdded()) loadingDialog.dismissAllowingStateLoss();
    }

    /**
     * Gson turns these field names directly into the JSON keys of the favorite-books request, so
     * renaming a field changes the wire format.
     */
    class RequestFavoriteBooksInfo {
        String usertoken;
        String id;
        String type;
        String grade;
        String subject;
    }

    class RequestInfo {
        String id;
    }

    /**
     * Envelope of the question reply. Only result and payload are read, and payload stays null
     * when the server omits it.
     */
    class ResponseInfo {
        int result;
        String message;
        SearchResultInfo payload;
    }

    /**
     * Envelope of the favorite-books reply; only payload is passed on to the dialog.
     */
    class ResponseFavoriteBooksInfo {

        int result;
        String message;
        List<JsonExerciseBookForAddExercise> payload;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to this finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only response type 8989 is handled; it closes the loading dialog if it is showing.
     */
    public void onEventMainThread(EventVolleyResponse response) {
        switch (response.getResponseType()) {
            case 8989:
                if (loadingDialog != null && loadingDialog.isAdded()) loadingDialog.dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only result code 102 for request 101 triggers a retry. The request code comes from the
        // data extra "requestCode", and the default of -1 matches no case in repeatRequest.
        if (requestCode == 101 && resultCode == 102) {
            // retry the request that was interrupted by the login screen
            handler.post(new Runnable() {

                @Override
                public void run() {
                    repeatRequest(data.getIntExtra("requestCode", -1));
                }
            });
        }
    }

    /**
     * Closes the whole screen, but only while the loading dialog is still showing; otherwise the
     * event is ignored.
     */
    public void onEventMainThread(EventDialogDismiss event) {
        if (loadingDialog != null && loadingDialog.isAdded()) {
            finish();
        }
    }

}
