/*
 * Shows a daily article in a WebView with like, share and favourite controls, and shows a loading
 * dialog until the page finishes. Intent extras decide which controls appear, and when a user
 * token exists the article's like count and favourite state are fetched. Every server call goes
 * through executeRequest with one of the request codes below; response routes each reply by that
 * code to update the widgets or open a question screen, and repeatRequest replays a call by the
 * same code. Exercise links tapped inside the page are caught, their trailing id is converted by
 * the server, and the result opens ResultDetailsActivity. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.torlanex.android.qiujieda.view.daily;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

public class ArticleDetailsActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {

    private WebView details_content;
    private ImageButton like_btn;
    private TextView like_num;
    private ImageButton share_btn;
    private ImageButton btn_back;
    private ImageView btn_collect;
    private TextView daily_details_btn_close;
    private TextView daily_title;

    private LoadingDialogFragment loading;

    private String url;
    private String id;
    private String title;
    private String description;
    private String thumbnailimageurl;

    /**
     * Request codes passed to responseListener and handed back to response and repeatRequest; they
     * must stay distinct so each reply reaches its own case.
     */
    private static final int ARTICLE_DETAILS = 7745;
    private static final int LIKE_ARTICLE = 7746;
    private static final int DAILY_SET_FAVORITE = 7747;
    private static final int CONVERT_WEBID = 7748;

    /**
     * Local copy of the server's favourite flag: the collect button sends its opposite, and the
     * DAILY_SET_FAVORITE reply flips it only after the server answers.
     */
    private boolean articleFavourite = false;
    private LinearLayout daily_like_layout;
    private LinearLayout bottom_bar;

    /**
     * Set from the "ads" extra; it hides the collect button and like area and skips the details
     * fetch.
     */
    private boolean isAds = false;

    /**
     * Set from "from_relate"; it is checked before isAds, hides the whole bottom bar and collect
     * button, and replaces the title text.
     */
    private boolean fromRelate = false;

    /**
     * Runs on the main thread for bus events; only response type 8989 is acted on, closing the
     * loading dialog if it is attached, and every other type is ignored.
     */
    public void onEventMainThread(EventVolleyResponse event){
        switch (event.getResponseType()){
            case 8989:
                if(loading != null && loading.isAdded()){loading.dismiss();}
                break;

            default:
                break;
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that events posted during setup reach onEventMainThread; onDestroy
        // undoes this.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_article_details);

        loading = new LoadingDialogFragment();

        btn_back = (ImageButton) findViewById(R.id.daily_details_btn_back);
        details_content = (WebView) findViewById(R.id.daily_details_content);
        like_btn = (ImageButton) findViewById(R.id.daily_like_btn);
        like_num = (TextView) findViewById(R.id.daily_like_num);
        share_btn = (ImageButton) findViewById(R.id.daily_share_btn);
        btn_collect = (ImageView) findViewById(R.id.daily_details_btn_collect);
        daily_details_btn_close = (TextView) findViewById(R.id.daily_details_btn_close);

        daily_title = (TextView) findViewById(R.id.daily_details_title);

        bottom_bar = (LinearLayout) findViewById(R.id.daily_details_bottom_bar);
        daily_like_layout = (LinearLayout) findViewById(R.id.daily_like_layout);

        btn_back.setOnClickListener(this);
        like_btn.setOnClickListener(this);
        share_btn.setOnClickListener(this);
        btn_collect.setOnClickListener(this);
        daily_details_btn_close.setOnClickListener(this);

        Intent intent = this.getIntent();
        fromRelate = intent.getBooleanExtra("from_relate",false);
        if(fromRelate){
            daily_title.setText(R.string.watch_zhuanti);
        }

        isAds = intent.getBooleanExtra("ads",false);

        url = intent.getStringExtra("url");
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        description = intent.getStringExtra("description");
        thumbnailimageurl = intent.getStringExtra("thumbnailimageurl");

        // Closed by onPageFinished, response, beforeLogin or the 8989 event, whichever comes
        // first; each of them checks isAdded, so a second close is skipped.
        loading.show(getSupportFragmentManager(), "article details activity");

        details_content.getSettings().setJavaScriptEnabled(true);
        details_content.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can arrive after the activity state is saved, where a plain
                // dismiss would throw, so the state-loss variant is used here.
                if(loading != null && loading.isAdded()){loading.dismissAllowingStateLoss();}
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Exercise links return true, so the WebView stays on the article while the native
                // screen is opened; every other URL gets the default decision.
                boolean handled = true;
                try {
                    // exercise links are opened natively after resolving their web id
                    if(url.contains("www.studyhelp.example/exercise")){
                        // The id is the last path segment cut at '?': for
                        // ".../exercise/abc123?x=1" the segment "abc123?x=1" gives "abc123".
                        // Without a '?', indexOf returns -1 and substring throws, which the catch
                        // below turns into a normal WebView load.
                        String urlArr[] = url.split("/");
                        String idtemp =  urlArr[urlArr.length - 1];
                        String id = idtemp.substring(0,idtemp.indexOf("?"));
                        convertWebId("http://www.studyhelp.example/apiv4/exercisebasicinfo.json", id);
                    }else if(url.contains("gz.studyhelp.example/exercise")){
                        String urlArr[] = url.split("/");
                        String idtemp =  urlArr[urlArr.length - 1];
                        String id = idtemp.substring(0,idtemp.indexOf("?"));
                        convertWebId("http://gz.studyhelp.example/apiv4/exercisebasicinfo.json", id);
                    }else{
                        handled = super.shouldOverrideUrlLoading(view, url);
                    }
                }catch (RuntimeException e){
                    return false;
                }catch (Exception e){
                    return false;
                }
                return handled;
            }
        });

        // Adds the app flag with '&' when a query already exists and with '?' otherwise:
        // "a.html?p=2" becomes "a.html?p=2&qjd_app=1", and "a.html" becomes "a.html?qjd_app=1".
        if(url.indexOf("?")>0){
            details_content.loadUrl(url + "&qjd_app=1");
        }else{
            details_content.loadUrl(url + "?qjd_app=1");
        }

        // Related views show no bottom bar at all; ads keep the bar but drop collect and like;
        // ordinary articles show both and may fetch their state.
        if(fromRelate){
            bottom_bar.setVisibility(View.GONE);
            btn_collect.setVisibility(View.GONE);
        }else{

            if(isAds){

                btn_collect.setVisibility(View.GONE);
                daily_like_layout.setVisibility(View.GONE);

            }else{

                bottom_bar.setVisibility(View.VISIBLE);
                btn_collect.setVisibility(View.VISIBLE);

                // Like count and favourite state are fetched only when a token is present;
                // otherwise the like widgets keep their layout defaults.
                if(!StringUtils.isEmpty(application.getUserToken())){
                    requestData(false);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        // Analytics page timing starts here and ends in onPause, both keyed by the class's simple
        // name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 101 with result code 102 replays a call; the code to replay comes from
        // the "requestCode" extra, and a missing extra gives -1, which repeatRequest ignores.
        if(requestCode == 101 && resultCode == 102){
            repeatRequest(data.getIntExtra("requestCode", -1));
        }
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.daily_details_btn_back:
                // Steps back through the WebView's history first and finishes the activity only
                // when no history remains.
                if(details_content.canGoBack()){
                    details_content.goBack();
                }else{
                    finish();
                }
                break;
            case R.id.daily_like_btn:
                requestData(true);
                break;
            case R.id.daily_share_btn:
                Utils.showShareDaily(activity, activity, title, description, url, thumbnailimageurl);
                break;
            case R.id.daily_details_btn_collect:
                // Sends the opposite of the current state; articleFavourite itself changes only
                // when the server's reply arrives.
                setFavorite(articleFavourite ? false : true);
                break;
            case R.id.daily_details_btn_close:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key the WebView history step or finish happens here without calling super;
        // other keys go to the default handler.
        boolean handled = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(details_content.canGoBack()){
                details_content.goBack();
            }else{
                finish();
            }
        }else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void requestData(boolean isLike){
        // One method serves both calls: isLike picks likeit.json with LIKE_ARTICLE, otherwise
        // details.json with ARTICLE_DETAILS; both replies share one shape, so response handles
        // them in one case.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, isLike?"http://appapi.studyhelp.example:8080/userservicev1/api/dailyv1/likeit.json":"http://appapi.studyhelp.example:8080/userservicev1/api/dailyv1/details.json", null, responseListener(isLike?LIKE_ARTICLE:ARTICLE_DETAILS), errorListener()){

            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                ArticleRequest info = new ArticleRequest();
                info.id = id;
                info.usertoken = application.getUserToken();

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

    /**
     * The flag is final so the anonymous request can read it inside getBody when the body is
     * built.
     */
    private void setFavorite(final boolean favorite){

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "http://appapi.studyhelp.example:8080/userservicev1/api/dailyv1/setfavourite.json",null,responseListener(DAILY_SET_FAVORITE), errorListener()){
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                ArticleFavoriteRequest info = new ArticleFavoriteRequest();
                info.id = id;
                info.usertoken = application.getUserToken();
                info.favourite = favorite;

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

    private void convertWebId(String apiurl, final String id){

        // The dialog is shown again for the lookup; response closes it when the reply arrives.
        loading.show(getSupportFragmentManager(), "convert webid to id");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,apiurl,null,responseListener(CONVERT_WEBID), errorListener()){
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                ConvertWebIdRequest info = new ConvertWebIdRequest();
                info.webId = id;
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
    public void response(String payload, int requestCode) {

        // Every reply closes the loading dialog first, including the one opened by convertWebId.
        if(loading != null && loading.isAdded()){loading.dismiss();}
        Gson gson = new Gson();

        switch(requestCode){
            case ARTICLE_DETAILS:
            case LIKE_ARTICLE:

                // The like count, flower icon and text colour follow liked, and the collect icon
                // follows favourite, which is also copied into articleFavourite so the next toggle
                // sends its opposite.
                ArticleResultInfo articleDetail = gson.fromJson(payload, new TypeToken<ArticleResultInfo>(){}.getType());

                like_num.setText(""+articleDetail.payload.totallikes);

                if(articleDetail.payload.liked){
                    like_btn.setImageResource(R.drawable.daily_flower2_24x24);
                    like_num.setTextColor(getResources().getColor(R.color.nav_switcher_text_selected));
                }else{
                    like_btn.setImageResource(R.drawable.daily_flower1_24x24);
                    like_num.setTextColor(getResources().getColor(R.color.nav_switcher_text_default));
                }

                articleFavourite = articleDetail.payload.favourite;

                btn_collect.setImageResource(articleFavourite?R.drawable.btn_collect_selected_19x19:R.drawable.btn_collect_19x19);

                break;
            case DAILY_SET_FAVORITE:

                // The reply body is not read: any success flips the local flag, which matches the
                // server only because setFavorite sent the opposite of the old value.
                articleFavourite = !articleFavourite;

                if(articleFavourite) {
                    Utils.showToast(activity, R.string.daily_collect_success);
                }else{
                    Utils.showToast(activity, R.string.daily_cancel_collect_success);
                }

                btn_collect.setImageResource(articleFavourite?R.drawable.btn_collect_selected_19x19:R.drawable.btn_collect_19x19);

                break;
            case CONVERT_WEBID:

                // The question screen gets the id as "questionid", and the grade id and subject
                // are packed under "searchrange".
                ConvertWebIdResponse exerInfo = gson.fromJson(payload, ConvertWebIdResponse.class);

                Intent intent = new Intent(activity, ResultDetailsActivity.class);
                intent.putExtra("questionid", exerInfo.payload.id);

                Bundle bundle = new Bundle();
                bundle.putInt("grade", exerInfo.payload.gradeId);
                bundle.putString("subject", exerInfo.payload.subject);
                intent.putExtra("searchrange", bundle);

                startActivity(intent);

                break;
            default:
                break;
        }

    }

    @Override
    public void repeatRequest(int requestCode) {


        // Rebuilds a call from its code; CONVERT_WEBID has no case, so an exercise lookup is never
        // replayed.
        switch(requestCode){
            case ARTICLE_DETAILS:

                requestData(false);
                break;
            case LIKE_ARTICLE:

                requestData(true);
                break;
            case DAILY_SET_FAVORITE:

                setFavorite(articleFavourite ? false : true);
                break;

            default:
                break;
        }

    }

    @Override
    public void beforeLogin() {
        // Closes the loading dialog so it does not stay on screen over the login step.
        if(loading != null && loading.isAdded()){loading.dismiss();}
    }

    /**
     * Request and response shapes for Gson, whose field names are used as the JSON keys.
     */
    class ArticleRequest{
        String usertoken;
        String id;
    }

    class ArticleResultInfo{
        String message;
        int result;
        ArticlePayloadInfo payload;
    }

    /**
     * Of these fields, response reads only totallikes, liked and favourite.
     */
    class ArticlePayloadInfo{
        String author;
        long totalvisits;
        long totallikes;
        long createtime;
        boolean liked;
        boolean favourite;
    }

    class ArticleFavoriteRequest{
        String usertoken;
        String id;
        boolean favourite;
    }

    class ConvertWebIdRequest{
        String webId;
    }

    class ConvertWebIdResponse{
        String message;
        int result;
        ConvertWebIdItem payload;
    }

    /**
     * The text grade is never read; the numeric gradeId is what goes into the "searchrange"
     * bundle.
     */
    class ConvertWebIdItem{
        String id;
        String subject;
        String grade;
        int gradeId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
