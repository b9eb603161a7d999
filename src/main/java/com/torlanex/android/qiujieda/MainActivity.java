/*
 * Launch screen that restores the login session in the background and then hands off to the main
 * tab screen. On create it starts the collection service and calls userTokenOpt(). That method
 * either validates the stored token or logs in with the saved credentials. A valid token triggers
 * two timestamp requests, and their results set red-dot and unread flags on the shared QiuJieDaApp
 * object. Every request is queued through RequestManager with this activity, and onStop cancels
 * them with the same argument. Navigation runs on its own clock: a delayed handler message opens
 * MainTabActivity after 3 seconds, unless the user guide is shown instead.
 */
package com.torlanex.android.qiujieda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.model.login.LoginInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.service.UBCollectService;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.myquestion.ImageBrowserActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * App first display activity
 */
public class MainActivity extends Activity {
    /**
     * Message code for the delayed hand-off; only MyHandler acts on it, and onDestroy removes it
     * from the queue.
     */
    private static final int LAUNCH_BG_HIDE = 1234;
    private Context context;
    private QiuJieDaApp application;
    /**
     * A static handler holding a weak reference, so a pending delayed message does not keep a
     * finished activity reachable.
     */
    private Handler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        application = (QiuJieDaApp) getApplication();

        // The token extra may be null when no one has logged in yet; the service gets whatever is
        // stored at this moment.
        Intent startservice = new Intent(context,UBCollectService.class);
        startservice.putExtra("usertoken",application.getUserToken());
        startService(startservice);
        Utils.UBCEnvironment(context, application.getDeviceId_2(), application.getUserToken()
                , application.getUserNameAndPasswd().get("username"));
        // Called before any layout is set, so session restore starts on both the guide branch and
        // the launch-screen branch below.
        userTokenOpt();

        // 信鸽push测试日志开关
        XGPushConfig.enableDebug(this, BuildConfig.LOG_DEBUG);
        XGPushManager.registerPush(getApplicationContext());
        // 打开或者关闭友盟LOG
        MobclickAgent.setDebugMode(BuildConfig.LOG_DEBUG);
        MobclickAgent.openActivityDurationTrack(false);

        //获取未读反馈
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int count) {
                if (count > 0) {
                    application.setUnreadFeedback(true);
                } else {
                    application.setUnreadFeedback(false);
                }
            }

            @Override
            public void onError(int error, String msg) {
            }
        });

        // Guide branch: no layout is set, the activity finishes at once and no delayed message is
        // posted, so MainTabActivity is not opened from here.
        if (application.showUserGuide()) {
            //是否显示用户使用指南
            Intent intent2 = new Intent(this, ImageBrowserActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent2.putExtra("user_guide", true);
            startActivity(intent2);
            finish();
            // Passing 0, 0 right after finish() suppresses the exit and enter transition.
            overridePendingTransition(0, 0);
        } else {
            // The listener methods are all empty; the hand-off is driven by the delayed message,
            // not by the end of the animation.
            Animation scaleAnim = AnimationUtils.loadAnimation(context, R.anim.start_page_scale_animation);
            scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            setContentView(R.layout.activity_launch_bg_layout);
            ImageView launch_bg = (ImageView) findViewById(R.id.launch_bg_img);
            TextView app_name_version = (TextView) findViewById(R.id.launch_app_version_name);
            // Fills the app_name_version format string with the build's version name and the
            // company name resource.
            app_name_version.setText(String.format(getString(R.string.app_name_version),
                    BuildConfig.VERSION_NAME, getString(R.string.company_name)));
            // The bundled drawable is used both when the URI is empty and when loading fails;
            // results are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.qjd_new_bgs_allpluscopy_01)
                    .showImageOnFail(R.drawable.qjd_new_bgs_allpluscopy_01)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            if (StringUtils.isEmpty(application.getLaunchBgUrl())) {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.qjd_new_bgs_allpluscopy_01, launch_bg, options);
            } else {
                ImageLoader.getInstance().displayImage(application.getLaunchBgUrl(), launch_bg, options);
            }
            launch_bg.startAnimation(scaleAnim);
            // After 3000 ms MyHandler starts MainTabActivity and finishes this screen.
            handler.sendEmptyMessageDelayed(LAUNCH_BG_HIDE, 3000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //应用程序的Activity生命周期统计
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(context);          //统计时长

        // 百度数据统计
        StatService.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //应用程序的Activity生命周期统计
        MobclickAgent.onPageEnd(getClass().getSimpleName()); //统计页面
        MobclickAgent.onPause(context);               //统计时长
        // 百度数据统计
        StatService.onPause(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses the same activity argument that every request in this class was queued with, so
        // unfinished validation, login or timestamp requests are cancelled once the screen stops.
        RequestManager.cancelAllRequests(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a hand-off that is still pending so that a destroyed activity does not open the
        // tab screen.
        handler.removeMessages(LAUNCH_BG_HIDE);
    }

    /**
     * Decision order: a non-blank token is validated; otherwise login() runs only if both username
     * and password are non-empty; otherwise nothing is sent and the user stays logged out.
     */
    private void userTokenOpt() {
        String userToken = application.getUserToken();
        // trim() makes a whitespace-only token count as missing.
        if (userToken != null && !userToken.trim().equalsIgnoreCase("")) {
            //验证userToken
            validateUsertoken(userToken);
        } else {
            //userToken不存在
            Map<String, String> user = application.getUserNameAndPasswd();
            String name = user.get("username");     //用户名
            String passwd = user.get("password");   //密码
            if (name != null && !name.equalsIgnoreCase("")
                    && passwd != null && !passwd.equalsIgnoreCase("")) {
                //用户名和密码存在
                login();
            }
        }
    }

    //验证userToken是否有效
    private void validateUsertoken(String usertoken) {
        // The token goes in the query string; the send time is captured now so the response can
        // compute the clock offset.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "http://api.example:8080/qjduserservicev1/api/customer/validate?token=" + usertoken,
                null, responseListener(System.currentTimeMillis()), errorListener());
        RequestManager.addToRequestQueue(request, this);
    }

    /**
     * clientTime is the moment the request was built. For example, a serverTime of 1000500 and a
     * clientTime of 1000000 give a stored difference of 500 ms, which includes network latency.
     */
    private Response.Listener<JSONObject> responseListener(final long clientTime) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                UserInfoResponse resultInfo = gson.fromJson(response.toString(),
                        new TypeToken<UserInfoResponse>() {
                        }.getType());
                // Result 0 means the token is valid. The two follow-up requests are sent
                // independently and both read the token from the application. Any other result
                // clears the token and logs in again.
                if (resultInfo.result == 0) {
                    //服务器时间与真机时间的时间差
                    application.setServerTimeDiff(resultInfo.payload.serverTime - clientTime);
                    //get latest daily artical time
                    requestFindModelInfo();
                    //获取系统消息最后更新时间
                    requestSystemMessageInfo();
                } else {
                    //token失效
                    application.setUserToken(null);
                    //重新登录
                    login();
                }
            }
        };
    }

    //    获取首页模块的最后更新时间
    private void requestFindModelInfo() {
        // The body is built in getBody(), so it carries the token held by the application when the
        // request is sent, not when it is constructed.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://api.example:8080/qjduserservicev1/api/dailyv1/latesttime.json",
                null, findModelResponseListener(), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                FindInfoRequest info = new FindInfoRequest();
                info.usertoken = application.getUserToken();
                String payload = gson.toJson(info);

                // The platform always supports UTF-8, so the catch is not expected to run; if it
                // did, the body would be null.
                byte[] request = null;
                try {
                    request = payload.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        };
        RequestManager.addToRequestQueue(request, this);
    }

    private Response.Listener<JSONObject> findModelResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                FindInfoResponse resultInfo = gson.fromJson(response.toString(),
                        new TypeToken<FindInfoResponse>() {
                        }.getType());
                if (resultInfo.result == 0) {
                    // Categories missing from the response stay 0, which is never newer than a
                    // non-negative last-click time, so their dots are cleared.
                    long wydxb = 0;
                    long qjdyyh = 0;
                    long wwtj = 0;

                    // Keys are matched case-insensitively: category_1 maps to DAILY_RED_POINT[1],
                    // category_2 to [2] and category_0 to [6]. Other keys are ignored.
                    HashMap<String, Long> latesttime = resultInfo.payload.latesttime;
                    for (Map.Entry<String, Long> time : latesttime.entrySet()) {
                        if (time.getKey().equalsIgnoreCase("category_1")) {
                            wydxb = time.getValue();
                        } else if (time.getKey().equalsIgnoreCase("category_2")) {
                            qjdyyh = time.getValue();
                        } else if (time.getKey().equalsIgnoreCase("category_0")) {
                            wwtj = time.getValue();
                        }
                    }
                    // The dot shows only when the server's time is strictly newer. A server time
                    // of 1500 against a last click at 1200 sets it; equal times clear it.
                    if (wydxb > application.getLastClickTime(Utils.DAILY_RED_POINT[1])) {
                        application.setDailyShowRedPoint(Utils.DAILY_RED_POINT[1], true);
                    } else {
                        application.setDailyShowRedPoint(Utils.DAILY_RED_POINT[1], false);
                    }

                    // The same strictly-newer rule applies to the category_2 slot.
                    if (qjdyyh > application.getLastClickTime(Utils.DAILY_RED_POINT[2])) {
                        application.setDailyShowRedPoint(Utils.DAILY_RED_POINT[2], true);
                    } else {
                        application.setDailyShowRedPoint(Utils.DAILY_RED_POINT[2], false);
                    }

                    // The same strictly-newer rule applies to the category_0 slot, stored at index
                    // 6.
                    if (wwtj > application.getLastClickTime(Utils.DAILY_RED_POINT[6])) {
                        application.setDailyShowRedPoint(Utils.DAILY_RED_POINT[6], true);
                    } else {
                        application.setDailyShowRedPoint(Utils.DAILY_RED_POINT[6], false);
                    }

                }
            }
        };
    }

    //获取系统消息最后更新时间
    private void requestSystemMessageInfo() {
        // Sends the same token-only body as requestFindModelInfo(), to the system-message
        // endpoint.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://api.example:8080/qjduserservicev1/api/message/latest.json",
                null, systemMessageResponseListener(), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                FindInfoRequest info = new FindInfoRequest();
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
        RequestManager.addToRequestQueue(request, this);
    }

    private Response.Listener<JSONObject> systemMessageResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                SystemMessageResponse resultInfo = gson.fromJson(response.toString(),
                        new TypeToken<SystemMessageResponse>() {
                        }.getType());
                if (resultInfo.result == 0) {
                    // The payload is a bare timestamp; the unread flag is set only if it is
                    // strictly later than the stored system-message time.
                    long latest = resultInfo.payload;
                    long history = application.getSystemMessageTime();
                    if (latest > history) {
                        application.setUnreadSysMsg(true);
                    } else {
                        application.setUnreadSysMsg(false);
                    }
                }

            }
        };
    }

    /**
     * Shared by every request; failures are silently ignored, leaving the token and all flags as
     * they were.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        };
    }

    //登录接口
    private void login() {
        // The token is cleared before sending, so a failed or unanswered login leaves no token
        // stored.
        application.setUserToken(null);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://api.example:8080/qjduserservicev1/api/customer/login.json",
                null, loginResponseListener(), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                LoginInfo info = new LoginInfo();
                //用户名和密码
                Map<String, String> user = application.getUserNameAndPasswd();
                // The credentials are read from the application each time the body is built.
                info.setPhonenumber(user.get("username"));      //用户名
                info.setPassword(user.get("password"));   //密码
                info.setDevicetoken(Utils.getDeviceToken(context));
                // The version is sent as a fixed string.
                info.setVersion("20404");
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
        RequestManager.addToRequestQueue(request, this);
    }

    //登录接口返回监听
    private Response.Listener<JSONObject> loginResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                NetResultInfo resultInfo = gson.fromJson(response.toString(),
                        new TypeToken<NetResultInfo>() {
                        }.getType());
                // On success the payload's string form becomes the new token, and it is validated
                // immediately. That validation fetches the server time difference and the two
                // timestamp feeds.
                if (resultInfo.getResult() == 0) {
                    //登录成功，保存userToken
                    String userToken = resultInfo.getPayload().toString();
                    application.setUserToken(userToken);

                    //验证userToken
                    validateUsertoken(userToken);
                } else {
                    //登录失败
                    application.setUserToken(null);
                }
            }
        };
    }

    /**
     * The nested classes are plain Gson mappings whose field names must match the JSON keys.
     */
    class UserInfoRequest {
        String usertoken;
    }

    /**
     * Response from the validate call; payload carries serverTime in the same units as
     * System.currentTimeMillis(), used for the difference.
     */
    class UserInfoResponse {
        int result;
        String message;
        ServerTime payload;
    }

    /**
     * Serialized as a single usertoken field; used as the body of both timestamp POST requests.
     */
    class FindInfoRequest {
        String usertoken;
    }

    class FindInfoResponse {
        int result;
        String message;
        LatestTimeInfo payload;
    }

    class LatestTimeInfo {
        /**
         * Maps category keys to their latest update time; the listener reads only category_0,
         * category_1 and category_2.
         */
        HashMap<String, Long> latesttime;
    }

    class ServerTime {
        long serverTime;
    }

    /**
     * Unlike the other responses, its payload is a single number rather than an object.
     */
    class SystemMessageResponse {
        int result;
        String message;
        long payload;

    }


    /**
     * Holds the activity only weakly, so a delayed message posted by onCreate cannot keep it
     * alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // If the activity has already been collected, the message is dropped and nothing is
            // started.
            if (mActivity.get() != null) {
                switch (msg.what) {
                    case LAUNCH_BG_HIDE:
                        // Opens the tab screen, finishes the launch screen and suppresses the
                        // transition animation.
                        Intent intent = new Intent(mActivity.get(), MainTabActivity.class);
                        mActivity.get().startActivity(intent);
                        mActivity.get().finish();
                        mActivity.get().overridePendingTransition(0, 0);
                        break;
                }
            }
        }
    }
}
