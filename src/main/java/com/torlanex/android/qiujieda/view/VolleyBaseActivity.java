/*
 * Base activity for screens that send Volley requests and read the JSON reply as a NetResultInfo.
 * A subclass queues requests through executeRequest with responseListener and errorListener.
 * Result 0 goes to the abstract response(String, int). Most other codes post
 * EventVolleyResponse(8989) and may show a toast. Result 1002 opens LoginActivity, and a login
 * that returns result code 102 calls repeatRequest. Lifecycle hooks report to the analytics SDKs,
 * reapply the skin background and cancel queued requests on stop, and touch and back-key releases
 * go to Utils.UBCEvent.
 */
package com.torlanex.android.qiujieda.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.net.VolleyErrorHelper;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Description：继承自它的所有Activity的主API都在这里
 */
public abstract class VolleyBaseActivity extends Activity {
    protected Activity         activity;
    protected QiuJieDaApp      application;
    /**
     * Set to the request code whenever result 1002 sends the user to log in.
     */
    protected int mRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the manifest's application class to be QiuJieDaApp, or it throws
        // ClassCastException.
        application = (QiuJieDaApp) getApplication();
        activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the concrete subclass's simple name, so each screen is reported
        // separately, and onPause ends the same name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(activity);
        StatService.onResume(activity);
        // A new manager is built on every resume, so the skin background is reapplied each time
        // the screen comes back to the front.
        SkinBackgroundManager backgroundManager = new SkinBackgroundManager(activity);
        backgroundManager.setBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(activity);
        StatService.onPause(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes this activity, the same object executeRequest queues with, so requests from this
        // screen can be cancelled once it stops.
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
     * Parses the whole reply with Gson and branches on its result field. For example, result 0
     * passes the raw JSON text and the request code to response(String, int). Result 2003 posts
     * EventVolleyResponse(8989) and shows the already-registered toast. An unlisted code such as
     * 5000 posts the same event and shows the generic toast only when showUnknowToast is true.
     */
    private void response(int requestCode, JSONObject response, boolean showUnknowToast) {
        String result = response.toString();
        Gson gson = new Gson();
        NetResultInfo netResultInfo = gson.fromJson(
                result, new TypeToken<NetResultInfo>() {
                }.getType());

        int code = netResultInfo.getResult();
        if (code == 1002) {//未登录
            // beforeLogin runs before the token is cleared and the login screen starts.
            beforeLogin();
            Utils.showToast(activity, R.string.volleybase_no_ligin);
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // onActivityResult later reads a "requestCode" extra from the result data to choose
            // the request to resend.
            intent.putExtra("requestCode", requestCode);
            mRequestCode = requestCode;
            // Clears the token, so the touch and key logging below passes null until a new token
            // is set.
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
            // Result 1000 posts the event but shows no toast, unlike its neighbours.
            EventBus.getDefault().post(new EventVolleyResponse(8989));
        } else if (code == 1001) {//No found
            EventBus.getDefault().post(new EventVolleyResponse(8989));
            Utils.showToast(activity, R.string.volleybase_no_found);
        } else {
            EventBus.getDefault().post(new EventVolleyResponse(8989));
            //默认UNKOWN_ERROR时弹出提示
            if (showUnknowToast) {
                Utils.showToast(activity, getString(R.string.undefine_error_tishi));
            }
        }
    }

    public abstract void beforeLogin();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login started by response (request 101) that ends with result code 102 leads to
        // a retry, and -1 reaches repeatRequest if the extra is absent.
        if (requestCode == 101 && resultCode == 102) {
            repeatRequest(data.getIntExtra("requestCode", -1));
        }
    }

    public abstract void repeatRequest(int requestCode);

    public abstract void response(String response, int requestCode);

    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Posts the same EventVolleyResponse(8989) as the failure branches of response, so
                // subscribers get one signal for network errors and server error codes alike.
                EventBus.getDefault().post(new EventVolleyResponse(8989));
                Utils.showToast(activity, VolleyErrorHelper.getMessage(error, activity));
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the release of a touch is logged, with coordinates truncated to whole pixels and
        // the current time in milliseconds as the id. The event is still dispatched normally.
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
        // event is still passed to super.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Utils.UBCEvent(activity, String.valueOf(System.currentTimeMillis()), application.getDeviceId_2(), "", 2, 0, 0, getClass()
                    .getSimpleName(), application.getUserToken());
        }
        return super.dispatchKeyEvent(event);
    }
}
