/*
 * Collects a free-text problem report about a question and posts it as JSON to the report service.
 * The typed text and the device id are captured into fields when the commit button is pressed.
 * bugReportRequest then shows a loading dialog and queues a request whose body is built from those
 * fields plus the questionId and usertoken arguments. Both the response and the error listener
 * close the loading dialog. Only a result of 0 dismisses the report dialog, so any other outcome
 * leaves it open for another try.
 */
package com.torlanex.android.qiujieda.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.net.VolleyErrorHelper;
import com.torlanex.android.qiujieda.utils.Utils;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class BugReportFragment extends SimpleDialogFragment {
	/**
	 * Set on each commit; it keeps its earlier value (null on the first commit) if the telephony
	 * service is missing.
	 */
	private String deviceidentify;
	private String description;
	private LoadingDialogFragment loadingDialog;
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), getClass().getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), getClass().getSimpleName());
	}
	
	@SuppressLint("InflateParams")
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bug_report, null);
		final EditText input = (EditText) view.findViewById(R.id.bug_report_input);
		loadingDialog = new LoadingDialogFragment();
		// The bug_report_tishi argument holds a string resource id, not text.
		input.setHint(getArguments().getInt("bug_report_tishi"));
		builder.setView(view);
		builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		
		builder.setPositiveButton(R.string.commit, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				description = input.getText().toString().trim();
				TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Activity.TELEPHONY_SERVICE);
		        if (null != telephonyManager) {
		        	deviceidentify = telephonyManager.getDeviceId();
		        }
		        // Length is counted after trimming, so the accepted range is 5 to 250 characters
		        // inclusive; for example, a 3-character entry shows the too-short toast and sends
		        // nothing.
		        if (description.length() >= 5 && description.length() <= 250) {   		
		        	bugReportRequest();
				} else if (description.length() < 5 ) {
					Utils.showToast(getActivity(), R.string.bugreport_short);
				} else if (description.length() > 250 ) {
					Utils.showToast(getActivity(), R.string.bugreport_long);
				}
			}
		});
		return builder;
	}
	
	private void bugReportRequest() {
		loadingDialog.show(getFragmentManager(), "bug report dialog");
		JsonObjectRequest reportRequest = new JsonObjectRequest(Request.Method.POST, 
				"http://appapi.service.example:8080/qjduserservicev1/api/problemv1/reporterror.json", null, responseListener(), 
				errorListener()) {
			@Override
			public byte[] getBody() {
				Gson gson = new Gson();
				ReportInfo reportInfo = new ReportInfo();
				// By default Gson leaves out fields that are null, so a missing device id or
				// argument is simply absent from the body.
				reportInfo.exerciseid = getArguments().getString("questionId");
				reportInfo.deviceidentify = deviceidentify;
				reportInfo.description = description;
				reportInfo.usertoken = getArguments().getString("usertoken");
				String json1 = gson.toJson(reportInfo).toString();
				byte[] request = null;
				try {
					request = json1.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return request;
			}
		};
		executeRequest(reportRequest);
	}
	
	
	private Response.Listener<JSONObject> responseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				// isAdded guards against dismissing a loading dialog that is not attached.
				if (loadingDialog.isAdded()) {
					loadingDialog.dismiss();
				}
				Type type = new TypeToken<NetResultInfo>() {}.getType();
				Gson gson = new Gson();
				NetResultInfo reportResultInfo = (NetResultInfo) gson.fromJson(arg0.toString(), type);
				
				if (reportResultInfo.getResult() == 0) {
					Utils.showToast(getActivity(), R.string.bug_report_thanks);
					dismiss();
				} else {
					Utils.showToast(getActivity(), R.string.bug_report_net_question);
				}
			}
		};
	}
	
	protected void executeRequest(Request<?> request) {
		RequestManager.addToRequestQueue(request, this);
	}
	
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Utils.showToast(getActivity(), VolleyErrorHelper.getMessage(arg0, getActivity()));
				if (loadingDialog.isAdded()) {
					loadingDialog.dismiss();			
				}
			}
		};
	}
	
	/**
	 * Field names here become the JSON keys of the report body, so renaming one changes what the
	 * service receives.
	 */
	class ReportInfo {
		String exerciseid;
		String deviceidentify;
		String fromip;
		String description;
		String usertoken;
	}
}
