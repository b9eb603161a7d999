/*
 * Shows a confirmation dialog for removing one favorite exercise book and, on OK, sends a POST
 * delete request with a loading dialog shown while it waits. The arguments bundle must supply
 * "bookName", "usertoken" and "id". Requests are queued with this fragment as their tag, and
 * onDestroy cancels by that same tag. The reply is parsed into NetResultInfo: result 0 posts an
 * EventDeleteFavoriteBook on the default EventBus and closes the dialog, and any other result
 * shows the server's message.
 */
package com.torlanex.android.qiujieda.component;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventDeleteFavoriteBook;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.net.VolleyErrorHelper;
import com.torlanex.android.qiujieda.utils.Utils;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class DeleteOptDialogFragment extends SimpleDialogFragment {
    /**
     * Created in build, shown when OK is pressed, and dismissed by both the success and error
     * callbacks.
     */
    private LoadingDialogFragment loadingdialog;

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        loadingdialog = new LoadingDialogFragment();
        // The "bookName" argument fills the placeholder in the delete_favorite_confirm string.
        builder.setTitle(String.format(getString(R.string.delete_favorite_confirm), getArguments().getString("bookName")));
        builder.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFavoriteBook();
            }
        });
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return builder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests added through executeRequest carry this fragment as their tag, so this cancels
        // exactly those.
        RequestManager.cancelAllRequests(this);
    }

    protected void executeRequest(Request<?> request) {
        RequestManager.addToRequestQueue(request, this);
    }

    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the loading dialog closes here, so the confirmation stays open and OK can
                // be pressed again.
                loadingdialog.dismiss();
                Utils.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
            }
        };
    }

    private void deleteFavoriteBook() {
        loadingdialog.show(getFragmentManager(), "delete favorite book");
        String url = "http://app.service.example:8080/qjduserservicev1/api/exercisebook/deleteexercisebooks.json";
        // The JSON body argument is null because the getBody override builds the payload when the
        // request is sent.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, deleteResponseListener(), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                DeleteRequestInfo requestInfo = new DeleteRequestInfo();
                requestInfo.usertoken = getArguments().getString("usertoken");
                requestInfo.ids = new String[]{getArguments().getString("id")};
                // Gson writes the declared fields, so id "42" gives a body like
                // {"ids":["42"],"usertoken":"..."}.
                String requestString = gson.toJson(requestInfo);
                byte[] request = null;
                try {
                    request = requestString.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        };
        executeRequest(request);
    }

    private Response.Listener<JSONObject> deleteResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingdialog.dismiss();
                Gson gson = new Gson();
                NetResultInfo resultInfo = gson.fromJson(response.toString(), new TypeToken<NetResultInfo>() {
                }.getType());
                // A result of 0 is treated as success, and any other value is shown to the user as
                // the server's message.
                if (resultInfo.getResult() == 0) {
                    // Announces the deletion to any EventBus subscribers before this dialog
                    // closes.
                    EventBus.getDefault().post(new EventDeleteFavoriteBook());
                    Utils.showToast(getActivity(), R.string.delete_opt_dialog_ok);
                    dismiss();
                } else {
                    Utils.showToast(getActivity(), resultInfo.getMessage());
                }
            }
        };
    }

    /**
     * Gson uses these field names as the JSON keys, so renaming them changes the request body.
     */
    class DeleteRequestInfo {
        String[] ids;
        String usertoken;
    }

}
