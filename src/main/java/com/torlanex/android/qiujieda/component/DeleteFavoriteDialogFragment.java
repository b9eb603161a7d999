/*
 * Confirmation dialog that removes one exercise from a favorite book on the server. Pressing OK
 * shows a loading dialog and queues a Volley POST tagged with this fragment, whose JSON body is
 * built from the arguments read in onCreate. A result of 0 closes the dialog, posts
 * EventDeleteFavoriteFromBook on the default EventBus and shows a success toast; any other result
 * only shows the server message. Requests still pending when the fragment stops are cancelled by
 * that tag.
 */
package com.torlanex.android.qiujieda.component;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventDeleteFavoriteFromBook;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.net.VolleyErrorHelper;
import com.torlanex.android.qiujieda.utils.Utils;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class DeleteFavoriteDialogFragment extends SimpleDialogFragment {

    private LoadingDialogFragment loadingDialog;

    private String usertoken;
    private String bookid;

    private String exerid;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null. A missing key yields null, and Gson by default leaves
        // null fields out of the request body.
        usertoken = getArguments().getString("usertoken");
        bookid = getArguments().getString("bookid");
        exerid = getArguments().getString("exerid");
        type = getArguments().getString("type");
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // Created fresh each time the dialog is built; both request callbacks dismiss this
        // instance.
        loadingDialog = new LoadingDialogFragment();

        builder.setTitle(R.string.title_setlect_location);
        builder.setMessage(R.string.delete_favorite_dialog);
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFromFavoriteBook();
            }
        });

        return builder;
    }

    /**
     * 取消请求
     */
    @Override
    public void onStop() {
        super.onStop();
        // Cancels the requests queued under this fragment's tag through executeRequest.
        RequestManager.cancelAllRequests(this);
    }


    /**
     * Tags the request with this fragment so that onStop can cancel it.
     */
    protected void executeRequest(Request<?> request) {
        RequestManager.addToRequestQueue(request, this);
    }

    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
                loadingDialog.dismiss();
                EventBus.getDefault().post(new EventVolleyResponse(8989));
            }
        };
    }

    private void deleteFromFavoriteBook() {
        loadingDialog.show(getFragmentManager(), "delete from favoritebook dialog");
        String url = "http://app.service.example:8080/qjduserservicev1/api/exercisebook/deleteexercisefrombook.json";
        // The body argument is null because the overridden getBody supplies the JSON instead.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                responseListener(), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                RequestInfo info = new RequestInfo();
                info.usertoken = usertoken;
                info.bookid = bookid;
                info.exerid = exerid;
                info.type = type;
                String requeststring = gson.toJson(info);
                byte[] request = null;
                try {
                    request = requeststring.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        };
        executeRequest(request);
    }

    private Response.Listener<JSONObject> responseListener()
    {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                Gson gson = new Gson();
                NetResultInfo resultInfo = gson.fromJson(response.toString(), new TypeToken<NetResultInfo>(){}.getType());
                // Result 0 means success, and only then does the confirmation close. Otherwise it
                // stays up, so the user can press OK again or cancel.
                if(resultInfo.getResult() == 0) {
                    dismiss();
                    EventBus.getDefault().post(new EventDeleteFavoriteFromBook());
                    Utils.showToast(getActivity(), R.string.delete_favorite_dialog_ok);
                } else {
                    Utils.showToast(getActivity(), resultInfo.getMessage());
                }
            }
        };
    }

    /**
     * Plain holder whose field names define the JSON request keys, so renaming a field changes
     * what the server receives.
     */
    class RequestInfo {
        String usertoken;
        String bookid;
        String exerid;
        String type;
    }
}
