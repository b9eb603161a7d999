/*
 * Base fragment that sends Volley requests tagged with itself, parses each JSON reply's result
 * code and routes it. Code 0 goes to the subclass's response(String, int). Code 1002 clears the
 * token and opens the login screen for result 101; when login returns 102, it posts
 * EventLoginSuccess and calls repeatRequest with the request code carried through the login
 * intent. Other codes and network errors show a toast and post EventVolleyResponse. Queued
 * requests are cancelled in onStop, and subclasses must implement beforeLogin, response and
 * repeatRequest.
 */
package com.torlanex.android.qiujieda.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventLoginCancel;
import com.torlanex.android.qiujieda.event.EventLoginSuccess;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.net.VolleyErrorHelper;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public abstract class VolleyBaseFragment extends Fragment {

	protected QiuJieDaApp application;
	protected Activity activity;

	/**
	 * Request code of the call that got the 1002 reply; it is set just before the login screen
	 * starts.
	 */
	protected int mRequestCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached once so that the listeners, toasts and page tracking below use the same activity
		// and application.
		activity = getActivity();
		application = (QiuJieDaApp) activity.getApplication();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the subclass's simple name, so each concrete fragment is counted as its own
		// page; onPause closes the same page name.
		MobclickAgent.onPageStart(getClass().getSimpleName()); //没有继承Activity的页面手动注册一下,便于统计页面    		
		StatService.onPageStart(activity, getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());//没有继承Activity的页面手动注册一下,便于统计页面
		StatService.onPageEnd(activity, getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels everything executeRequest queued with this fragment as tag, so no listener runs
		// for a stopped fragment.
		RequestManager.cancelAllRequests(this);
	}

	protected void executeRequest(Request<?> request) {
		// 15000 ms timeout, 0 retries, backoff 1.0: each request is sent once and fails after 15
		// seconds without an answer.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
		RequestManager.addToRequestQueue(request, this);
	}

	// responseListener
	protected Response.Listener<JSONObject> responseListener(final int requestCode) {
		// Same as the two-argument form with showUnknowToast set to true.
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				response(requestCode, response, true);
			}
		};
		return responseListener;
	}
	
	protected Response.Listener<JSONObject> responseListener(final int requestCode, final boolean showUnknowToast) {
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				response(requestCode, response, showUnknowToast);
			}
		};
		return responseListener;
	}

	// response
	private void response(int requestCode, JSONObject response, boolean showUnknowToast) {
		// The reply is turned back into a string and parsed by Gson only to read result and
		// message; the same string goes to the subclass when result is 0.
		String str = response.toString();
		Gson gson = new Gson();
		NetResultInfo netResultInfo = gson.fromJson(str, new TypeToken<NetResultInfo>() {
		}.getType());
		int result = netResultInfo.getResult();
		if (result == 1002) {
			// token invalid: ask the user to log in again
			beforeLogin();
			Utils.showToast(activity, R.string.volleybase_no_ligin);
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The code travels in the login intent and comes back in the result data, where
			// onActivityResult reads it to repeat the request.
			intent.putExtra("requestCode", requestCode);
			mRequestCode = requestCode;
			application.setUserToken(null);
			// 101 is the code that onActivityResult matches.
			startActivityForResult(intent, 101);
		} else if (result == 0) {
			// Only result 0 reaches the subclass, which gets the full JSON string and the code
			// given to responseListener.
			response(str, requestCode);
		}else if(result == 1000){
			// Every failure code other than 1002 posts the same EventVolleyResponse(8989) and
			// shows a toast; only the toast text differs.
			EventBus.getDefault().post(new EventVolleyResponse(8989));
			Utils.showToast(activity, "Access Denied!\n"+ netResultInfo.getMessage());
		}else if(result == 1001){
			EventBus.getDefault().post(new EventVolleyResponse(8989));
			Utils.showToast(activity, "Resource not found!");
		}else if(result == 6001){
			EventBus.getDefault().post(new EventVolleyResponse(8989));
			Utils.showToast(activity, getString(R.string.delete_question_failed));
		} else {
			EventBus.getDefault().post(new EventVolleyResponse(8989));
			Utils.showToast(activity, getString(R.string.undefine_error_tishi));
		}
	}

	/**
	 * Called first on the 1002 path, before the toast and the login screen.
	 */
	public abstract void beforeLogin();

	public abstract void response(String str, int requestCode);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			// Only result 102 counts as a successful login; any other result code posts
			// EventLoginCancel.
			if (resultCode == 102) {
				EventBus.getDefault().post(new EventLoginSuccess());
				// Reads -1 when the returned intent has no requestCode extra.
				int requestCode2 = data.getIntExtra("requestCode", -1);
				repeatRequest(requestCode2);
			}else{
				EventBus.getDefault().post(new EventLoginCancel("volley base fragment"));
			}
			break;
		}
	}

	/**
	 * Receives the request code returned by the login screen, or -1 if it was absent.
	 */
	public abstract void repeatRequest(int requestCode2);

	// errorListener
	protected Response.ErrorListener errorListener() {
		Response.ErrorListener responseListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport-level failures get a message from VolleyErrorHelper, then the same
				// event the failure codes post.
				Utils.showToast(activity, VolleyErrorHelper.getMessage(error, activity));
				EventBus.getDefault().post(new EventVolleyResponse(8989));
			}
		};
		return responseListener;
	}

}
