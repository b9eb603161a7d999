/*
 * Collects an exchange code in a text box and posts it, along with the user token from the
 * arguments, to the invite-reward endpoint through Volley. The commit button rejects blank input;
 * otherwise it shows a loading dialog and calls exchangeRequest, which overrides getBody to send
 * ReportInfo as JSON. The response listener hides the loader and parses NetResultInfo. On result 0
 * it posts EventExchangeSuccess on the default EventBus and closes the dialog. The error listener
 * toasts the Volley error message and hides the loader.
 */
package com.torlanex.android.qiujieda.component;

import android.annotation.SuppressLint;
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
import com.torlanex.android.qiujieda.event.EventExchangeSuccess;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.net.VolleyErrorHelper;
import com.torlanex.android.qiujieda.utils.Utils;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ExchangeFragment extends SimpleDialogFragment {
    private LoadingDialogFragment loadingDialog;
    /**
     * Trimmed input saved by the commit button. getBody reads it later, so it must be set before
     * exchangeRequest runs.
     */
    private String description;

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), this.getClass().getSimpleName());
    }

    @SuppressLint("InflateParams")
    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bug_report, null);
        final EditText input = (EditText) view.findViewById(R.id.bug_report_input);
        loadingDialog = new LoadingDialogFragment();
        input.setHint(R.string.exchange_tishi_text);
        builder.setView(view);

        builder.setPositiveButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExchangeFragment.this.dismiss();
            }
        });

        builder.setNegativeButton(R.string.commit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                description = input.getText().toString().trim();
                // Whitespace-only input shows a hint toast and sends nothing.
                if(!description.trim().equalsIgnoreCase("")){
                    exchangeRequest();
                }else{
                    Utils.showToast(getActivity(), R.string.exchange_tishi_confirm);
                }
            }
        });
        return builder;
    }

    /**
     * Request for exchange
     */
    private void exchangeRequest() {
        loadingDialog.show(getFragmentManager(), "exchange dialog");
        // The JSON body argument is null because getBody supplies the payload itself.
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://appapi.example:8080/qjduserservicev1/api/customer/getinvitereward.json", null, responseListener(), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                ReportInfo reportInfo = new ReportInfo();
                // For input "  AB12 " the body is {"extrainfo":"AB12","usertoken":...}. With
                // Gson's defaults, a missing usertoken argument drops that key from the JSON.
                reportInfo.extrainfo = description;
                reportInfo.usertoken = getArguments().getString("usertoken");
                String reportJson = gson.toJson(reportInfo);
                // UTF-8 is always supported in Java, so the catch branch does not run in practice.
                byte[] body = null;
                try {
                    body = reportJson.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return body;
            }
        };

        executeRequest(request);
    }

    private Response.Listener<JSONObject> responseListener() {
        return (new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loader is dismissed only while it is attached, because the response may
                // arrive after it was closed.
                if (loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
                Gson gson = new Gson();
                NetResultInfo netResultInfo = gson.fromJson(response.toString(), new TypeToken<NetResultInfo>() {
                }.getType());
                // Result 0 means success and 6003 shows a failure toast and closes the dialog. Any
                // other result keeps the dialog open so the user can retry.
                if (netResultInfo.getResult() == 0) {
                    Utils.showToast(getActivity(), R.string.exchange_request_post_success);
                    EventBus.getDefault().post(new EventExchangeSuccess());
                    ExchangeFragment.this.dismiss();
                } else if (netResultInfo.getResult() == 6003) {
                    Utils.showToast(getActivity(), R.string.exchange_post_failed);
                    ExchangeFragment.this.dismiss();
                } else {
                    Utils.showToast(getActivity(), R.string.bug_report_net_question);
                }
            }
        });
    }

    protected void executeRequest(Request<?> request) {
        // Requests are queued through RequestManager with this fragment passed alongside the
        // request.
        RequestManager.addToRequestQueue(request, this);
    }

    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
                if (loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
            }
        };
    }

    /**
     * The field names become the JSON keys of the request body.
     */
    class ReportInfo {
        String extrainfo;
        String usertoken;
    }
}
