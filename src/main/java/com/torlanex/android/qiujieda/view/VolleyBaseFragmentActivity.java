/*
 * Fragment-capable base activity that sends Volley requests and routes replies by their
 * NetResultInfo result code, like VolleyBaseActivity. It also applies DefaultLightTheme on create.
 * More server codes (6005, 8101, 8100, 6006, 6007, 6000) post events that carry message text or
 * the code. A server message about DisplayName gets its own toast. A login that returns result
 * code 0 finishes this screen. Subclasses supply beforeLogin, repeatRequest and response(String,
 * int). Lifecycle hooks report analytics sessions, reapply the skin and cancel queued requests on
 * stop.
 */
package com.torlanex.android.qiujieda.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.SkinBackgroundManager;
import com.torlanex.android.qiujieda.event.EventQuestionHasDeleted;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.net.VolleyErrorHelper;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Description：继承自它的所有Activity的主API都在这里
 */
public abstract class VolleyBaseFragmentActivity extends FragmentActivity {
    protected FragmentActivity activity;
    protected QiuJieDaApp      application;
    /**
     * Set to the request code whenever result 1002 sends the user to log in.
     */
    protected int              mRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before a subclass inflates its views, so
        // subclasses should call setContentView only after calling super.onCreate.
        setTheme(R.style.DefaultLightTheme);
        activity = this;
        // The cast requires the manifest's application class to be QiuJieDaApp, or it throws
        // ClassCastException.
        application = (QiuJieDaApp) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only session resume and pause are reported here, with no onPageStart or onPageEnd page
        // names as in VolleyBaseActivity.
        MobclickAgent.onResume(activity);
        StatService.onResume(activity);
        // The skin background is reapplied on every resume.
        SkinBackgroundManager backgroundManager = new SkinBackgroundManager(activity);
        backgroundManager.setBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
        StatService.onPause(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes this activity, the same object executeRequest queues with, so this screen's
        // requests can be cancelled once it stops.
        RequestManager.cancelAllRequests(this);
    }

    protected void executeRequest(Request<?> request) {
        // 15s timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
        RequestManager.addToRequestQueue(request, this);
    }

    /**
     * 主要的成功回调
     * 默认：UNKOWN_ERROR时弹出未知错误提示
     * @param requestCode 请求码
     * @return 成功回调监听器
     */
    protected Response.Listener<JSONObject> responseListener(final int requestCode) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                response(requestCode, response, true);
            }
        };
    }

    /**
     * 主要的成功回调
     * @param requestCode     请求码
     * @param showUnknowToast UNKOWN_ERROR时是否弹出未知错误提示
     * @return 成功回调监听器
     */
    protected Response.Listener<JSONObject> responseListener(final int requestCode, final boolean showUnknowToast) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                response(requestCode, response, showUnknowToast);
            }
        };
    }

    /**
     * Parses the reply with Gson and branches on its result field. For example, result 6005 posts
     * EventVolleyResponse(8989, the VIP-time text, 6005) with no toast. An unlisted result 5000
     * whose message contains both "Incorrect string value" and "DisplayName" shows the nickname
     * toast and then posts the event with that message and 5000.
     */
    private void response(int requestCode, JSONObject response, boolean showUnknowToast) {
        String result = response.toString();
        Gson gson = new Gson();
        NetResultInfo netResultInfo = gson.fromJson(
                result, new TypeToken<NetResultInfo>() {
                }.getType());

        int code = netResultInfo.getResult();
        if (code == 1002) {//未登录
            // beforeLogin runs before the token is cleared and LoginActivity starts for request
            // 101.
            beforeLogin();
            Utils.showToast(activity, R.string.volleybase_no_ligin);
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // onActivityResult reads a "requestCode" extra back from the result data to choose
            // which request to resend.
            intent.putExtra("requestCode", requestCode);
            mRequestCode = requestCode;
            application.setUserToken(null);
            startActivityForResult(intent, 101);
        } else if (code == 0) {//成功
            response(result, requestCode);
        } else if (code == 2007) {//验证码错误
            EventBus.getDefault().post(new EventVolleyResponse(8989));
            Utils.showToast(activity, R.string.volleybase_input_right_yzm);
        } else if (code == 2003) {
            EventBus.getDefault().post(new EventVolleyResponse(8989));
            Utils.showToast(activity, R.string.volleybase_has_register);
        } else if (code == 2005) {
            EventBus.getDefault().post(new EventVolleyResponse(8989));
            Utils.showToast(activity, R.string.volleybase_no_register);
        } else if (code == 1000) {//权限不够
            // Unlike the other failure branches, this one also sends 1000 in the event and shows
            // the access-denied toast.
            EventBus.getDefault().post(new EventVolleyResponse(8989, 1000));
            Utils.showToast(activity, R.string.access_denied);
        } else if (code == 1001) {//No found
            EventBus.getDefault().post(new EventVolleyResponse(8989));
            Utils.showToast(activity, R.string.volleybase_no_found);
        } else if (code == 6005) {//VIP 时间无效
            // Branches 6005, 8101, 6007 and 6000 show no toast and put their text and the result
            // code in the event instead, leaving display to subscribers.
            EventBus.getDefault().post(new EventVolleyResponse(8989,
                    getString(R.string.volleybase_vip_time_error), netResultInfo.getResult()));
        } else if (code == 8101) {
            EventBus.getDefault().post(new EventVolleyResponse(8989, getString(R.string.need_more_qjdb), netResultInfo.getResult()));
        } else if (code == 8100) {
            // Result 8100 sends only the code, with no text and no toast.
            EventBus.getDefault().post(new EventVolleyResponse(8989, netResultInfo.getResult()));
        }else if(code == 6006){//提问者删除提问
            // Result 6006 posts EventQuestionHasDeleted instead of EventVolleyResponse, so
            // subscribers waiting on 8989 receive nothing for this code.
            EventBus.getDefault().post(new EventQuestionHasDeleted());
            Utils.showToast(activity,R.string.volleybase_my_question_has_deleted);
        }else if(code == 6007){//提问太过频繁
            EventBus.getDefault().post(new EventVolleyResponse(8989,getString(R.string.volleybase_my_question_has_ask_too_manay), netResultInfo.getResult()));
        }else if(code==6000){
            EventBus.getDefault().post(new EventVolleyResponse(8989, getString(R.string.ask_more_over_time),netResultInfo.getResult()));
        } else {
            //默认UNKOWN_ERROR时弹出提示


            if(!StringUtils.isEmpty(netResultInfo.getMessage()) && netResultInfo.getMessage().contains("Incorrect string value") && netResultInfo.getMessage().contains("DisplayName")){
                // The nickname check comes first, so this toast appears even when showUnknowToast
                // is false, and the isEmpty guard keeps contains off a null message.
                Utils.showToast(activity, R.string.nickname_input_error);
            }else if (showUnknowToast) {
                Utils.showToast(activity, getString(R.string.undefine_error_tishi));
            }
            // A null message picks the two-argument event, while an empty message still goes
            // through the three-argument one.
            if (netResultInfo.getMessage() == null) {
                EventBus.getDefault().post(new EventVolleyResponse(8989, netResultInfo.getResult()));
            } else {
                EventBus.getDefault().post(new EventVolleyResponse(8989, netResultInfo.getMessage(), netResultInfo.getResult()));
            }
        }
    }

    public abstract void beforeLogin();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both outcomes apply only to the login started by response as request 101.
        if (requestCode == 101) {
            if (resultCode == 102) {
                // When the "requestCode" extra is absent, -1 reaches repeatRequest.
                repeatRequest(data.getIntExtra("requestCode", -1));
            } else if (resultCode == 0) {
                finish();
            }
        }
    }

    public abstract void repeatRequest(int requestCode);

    public abstract void response(String response, int requestCode);

    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast comes before the event here, the reverse of VolleyBaseActivity.
                Utils.showToast(activity, VolleyErrorHelper.getMessage(error, activity));
                EventBus.getDefault().post(new EventVolleyResponse(8989));
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the release of a touch is logged, with truncated coordinates and the current time
        // in milliseconds as the id. The event is still dispatched.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            long id = System.currentTimeMillis();
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            Utils.UBCEvent(activity, String.valueOf(id), application.getDeviceId_2(), "", 1, x, y, getClass()
                    .getSimpleName(), application.getUserToken());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's release is logged, with type 2 and zero coordinates, and every key
        // event still reaches super.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Utils.UBCEvent(activity, String.valueOf(System.currentTimeMillis()), application.getDeviceId_2(), "", 2, 0, 0, getClass()
                    .getSimpleName(), application.getUserToken());
        }
        return super.dispatchKeyEvent(event);
    }
}
