/*
 * Lists the schools for a city and grade type and reports the picked one to the host activity.
 * onCreateView reads grade, cityId and the current schoolId from the arguments, builds a list with
 * pulling disabled, and requests the schools by POST with the user token. response parses the
 * reply, substitutes a single unknown-school row when the list is empty, and scrolls to the
 * current school. repeatRequest resends with the same city and grade type, while the 8989 event
 * and beforeLogin only close the loading dialog.
 */
package com.torlanex.android.qiujieda.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.SchoolListContentAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.db.model.SchoolItem;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.utils.ListUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SelectSchoolContentFragment extends VolleyBaseFragment {
    /**
     * Request code passed to responseListener and matched in response and repeatRequest.
     */
    private final int REQUEST_SCHOOL_LIST = 8001;
    private int grade_type = 2;
    private long cityId = 0;
    private long schoolId;
    private List<SchoolItem> schools = new ArrayList<SchoolItem>();
    private SchoolListContentAdapter schoolAdapter;
    private PullToRefreshListView listview;
    private LoadingDialogFragment loadingDialog;
    private SchoolSelectListener schoolSelectListener;

    public interface SchoolSelectListener {
        public void onSchoolSelect(SchoolItem schoolItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SchoolSelectListener, or this cast throws
        // ClassCastException when the fragment is attached.
        schoolSelectListener = (SchoolSelectListener) activity;
    }

    @Override
    public void beforeLogin() {
        if (loadingDialog != null
            && loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void repeatRequest(int requestCode) {
        switch (requestCode) {
        case REQUEST_SCHOOL_LIST:
            requestSchoolInfo(cityId, grade_type);
            break;

        default:
            break;
        }
    }

    public void onEventMainThread(EventVolleyResponse event) {
        switch (event.getResponseType()) {
        case 8989:
            if (loadingDialog != null
                && loadingDialog.isAdded()) {
                loadingDialog.dismiss();
            }

            break;

        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingDialog = LoadingDialogFragment.newInstance(R.drawable.qjd_loading_shuiping, true);

        // Defaults are grade type 2, city 0 and school -10; -10 is never positive, so no row is
        // scrolled to.
        grade_type = getArguments().getInt("grade", 2);
        cityId = getArguments().getLong("cityId", 0);
        schoolId = getArguments().getLong("schoolId", -10);

        final View view = inflater.inflate(R.layout.fragment_select_school_list_layout, container, false);
        listview = (PullToRefreshListView) view.findViewById(R.id.select_school_listview);
        // DISABLED turns pulling off, so the pull-to-refresh list acts only as a plain list.
        listview.setMode(PullToRefreshBase.Mode.DISABLED);
        schoolAdapter = new SchoolListContentAdapter(activity, inflater, schools, schoolId);
        listview.setAdapter(schoolAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This reads the schools field, which response reassigns, so a tap maps to the
                // list the adapter last received; the offset of one skips the leading row the
                // pull-to-refresh list adds.
                schoolSelectListener.onSchoolSelect(schools.get(position - 1));
            }
        });
        requestSchoolInfo(cityId, grade_type);

        return view;
    }

    @Override
    public void response(String payload, int requestCode) {
        switch (requestCode) {
        case REQUEST_SCHOOL_LIST:
            if (loadingDialog != null
                && loadingDialog.isAdded()) {
                loadingDialog.dismiss();
            }
            Gson gson = new Gson();
            SchoolInfoResponse result = gson.fromJson(payload, SchoolInfoResponse.class);
            schools = result.payload.schools;
            // An empty or missing list becomes one placeholder row with ids -1, so the list is
            // never empty and a tap still yields a SchoolItem.
            if (ListUtils.isEmpty(schools)) {
                schools = new ArrayList<SchoolItem>();
                String unkonwSchool = getString(R.string.location_unkonw_school);
                schools.add(new SchoolItem(-1, -1, unkonwSchool));
            }
            schoolAdapter.refresh(schools);
            // For example, with schoolId 57 at index 3 the list scrolls to row 3; if no id
            // matches, it stays at 0, and with duplicate ids the last match wins.
            if (schoolId > 0) {
                int position = 0;
                for (int i = 0; i < schools.size(); i++) {
                    if (schools.get(i).id == schoolId) {
                        position = i;
                    }
                }
                listview.getRefreshableView().setSelection(position);
            }
            break;

        default:
            break;
        }
    }

    private void requestSchoolInfo(final long cityId, final int type) {
        // The dialog is shown only if it is not already visible, so a repeated request does not
        // show it twice.
        if (loadingDialog != null
            && !loadingDialog.isVisible()) {
            loadingDialog.show(getFragmentManager(), "request_school_list");
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "http://appapi.school.example:8080/userservicev1/api/customer/listSchool.json", null, responseListener(REQUEST_SCHOOL_LIST), errorListener()) {

            // cityId and type are the final parameters captured when the request is made, while
            // the token is read when Volley builds the body. The body is UTF-8 JSON, and it is
            // null if encoding fails.
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                SchoolInfoRequest info = new SchoolInfoRequest();
                info.token = application.getUserToken();
                info.cityId = cityId;// 获取地区信息
                info.type = type;
                String payload = gson.toJson(info);
                byte[] request = null;
                try {
                    request = payload.getBytes("utf-8");
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        };
        RequestManager.addToRequestQueue(request, this);
    }

    /**
     * Gson writes these field names as the JSON keys of the request body.
     */
    class SchoolInfoRequest {
        String token;
        long cityId;
        int type;
    }

    class SchoolInfoResponse {
        int result;
        String message;
        PayloadInfo payload;
    }

    class PayloadInfo {
        int pageNum;
        int pageTotal;
        int pageSize;
        long cityId;
        int type;
        List<SchoolItem> schools;
    }

}
