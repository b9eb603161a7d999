/*
 * Dialog that lets the user pick a school type, a grade and a school, then posts the choice as an
 * EventSchoolSelect on the default EventBus. onCreate reads the starting city, school, grade and
 * type from the arguments and loads the string arrays. build wires the three spinners and converts
 * the stored grade between one combined index and a position in each type's own array. Choosing a
 * non-zero type calls requestSchoolInfo; its response or error listener refills the school spinner
 * and schoolList together, so a spinner position can index schoolList. Requests are tagged with
 * this fragment and cancelled in onStop. An expired session sends the user to LoginActivity, and
 * the request is retried when login reports success.
 */
package com.torlanex.android.qiujieda.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.SpinnerAdapter;
import com.torlanex.android.qiujieda.db.model.LocationSchoolItem;
import com.torlanex.android.qiujieda.db.model.SchoolItem;
import com.torlanex.android.qiujieda.event.EventSchoolSelect;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.net.VolleyErrorHelper;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 学校选择
 */
public class SchoolDialogFragment extends SimpleDialogFragment {
    private Spinner school;
    private Spinner grade;
    private Spinner type;

    private SpinnerAdapter schoolAdapter;
    private SpinnerAdapter gradeAdapter;
    private SpinnerAdapter typeAdapter;

    /**
     * currentGrade arrives as a combined grade id across all types, and build turns it into a
     * position in the current type's array. currentType is the selected position in the type
     * spinner, where 0 means no type has been chosen.
     */
    private int currentGrade = 0;
    private int currentType = 0;

    private String[] grades_default;
    private String[] grades_primary;
    private String[] grades_junior;
    private String[] grades_high;

    private String[] schools_default;

    private String[] types;

    private Context context;

    private QiuJieDaApp application;

    /**
     * cityId is sent with every school request. schoolId names the school to preselect when the
     * list arrives.
     */
    private long cityId;
    private long schoolId;
    /**
     * Holds one SchoolItem per row of the school spinner, in the same order. It is replaced or
     * refilled whenever the spinner's names change.
     */
    private List<SchoolItem> schoolList;

    /**
     * Shown while a school request is pending and dismissed by either listener.
     */
    private LoadingDialogFragment loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        application = (QiuJieDaApp) getActivity().getApplication();

        loadingDialog = new LoadingDialogFragment();
        // Missing arguments default to 0, which leaves type and grade on their first entries.
        cityId = getArguments().getLong("cityId",0);
        schoolId = getArguments().getLong("currentSchool",0);
        currentGrade = getArguments().getInt("currentGrade",0);
        currentType = getArguments().getInt("currentType",0);


        grades_default = context.getResources().getStringArray(R.array.select_grade_default);
        grades_primary = context.getResources().getStringArray(R.array.select_grade_primary);
        grades_junior = context.getResources().getStringArray(R.array.select_grade_junior);
        grades_high = context.getResources().getStringArray(R.array.select_grade_high);
        schools_default = context.getResources().getStringArray(R.array.school_defaults);

        types = context.getResources().getStringArray(R.array.school_type);

        schoolList = new ArrayList<SchoolItem>();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to StatService under the class name, paired across
        // onResume and onPause.
        StatService.onPageStart(context, this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(context, this.getClass().getSimpleName());
    }

    @SuppressLint("InflateParams")
    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.select_school);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_school,null);
        school = (Spinner) view.findViewById(R.id.school);
        grade = (Spinner) view.findViewById(R.id.grade);
        type = (Spinner) view.findViewById(R.id.type);

        schoolAdapter = new SpinnerAdapter(context,schools_default);

        // Converts the combined grade id into a position in the type's own array; the OK handler
        // applies the inverse. With a primary array of 7 entries and a junior array of 4, combined
        // id 7 becomes junior position 1, and id 10 becomes high position 1. Type 0 always starts
        // at grade 0.
        if(currentType == 0){
            currentGrade = 0;
            gradeAdapter = new SpinnerAdapter(context,grades_default);
        }else if(currentType == 1){
            gradeAdapter = new SpinnerAdapter(context,grades_primary);
        }else if(currentType == 2){
            currentGrade = currentGrade-grades_primary.length+1;
            gradeAdapter = new SpinnerAdapter(context,grades_junior);
        }else if(currentType == 3){
            currentGrade = currentGrade-grades_primary.length-grades_junior.length+2;
            gradeAdapter = new SpinnerAdapter(context,grades_high);
        }


        typeAdapter = new SpinnerAdapter(context,types);

        school.setAdapter(schoolAdapter);
        grade.setAdapter(gradeAdapter);
        type.setAdapter(typeAdapter);

        // The selections are applied before the listener is attached. The spinner still reports
        // its selection through the listener once it is laid out. Because currentType already
        // equals that position, the school and grade are not reset then, and a non-zero starting
        // type triggers the first school request.
        type.setSelection(currentType);
        grade.setSelection(currentGrade);

        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real change of type clears the school and grade, so the first callback
                // keeps the preselected grade.
                if(currentType != position){
                    school.setSelection(0);
                    grade.setSelection(0);
                }
                currentType = position;
                if(position == 0){
                    gradeAdapter.refresh(grades_default);
                    schoolAdapter.refresh(schools_default);
                    // With no type chosen the list is emptied, so OK produces the unknown-school
                    // placeholder.
                    schoolList.clear();
                }else{
                    if(position == 1){
                        gradeAdapter.refresh(grades_primary);
                    }else if(position == 2){
                        gradeAdapter.refresh(grades_junior);
                    }else if(position == 3){
                        gradeAdapter.refresh(grades_high);
                    }
                    // Each non-zero type reloads the schools, because the request body carries the
                    // selected type.
                    requestSchoolInfo();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setView(view);
        // The positive slot carries the cancel label and only dismisses. The confirming action is
        // wired to the negative slot.
        builder.setPositiveButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SchoolItem schoolItem = null;
                // The spinner position indexes schoolList directly; this works because the
                // listeners always refill both together. An empty list yields a placeholder item
                // instead.
                if(schoolList != null && schoolList.size() > 0){
                    schoolItem = schoolList.get(school.getSelectedItemPosition());
                }else{
                    schoolItem = new SchoolItem(0,-1,getString(R.string.location_unkonw_school));
                }

                int gradeId = 0;
                // Grade position 0 always maps to 0. Other positions are offset by the lengths of
                // the earlier types' arrays, minus one per preceding array, which reverses the
                // conversion in build. With 7 primary and 4 junior entries, high position 2 gives
                // 2 + 7 + 4 - 2 = 11.
                if(grade.getSelectedItemPosition() == 0){
                    gradeId = 0;
                }else if(type.getSelectedItemPosition() == 1){
                    gradeId = grade.getSelectedItemPosition();
                }else if(type.getSelectedItemPosition() == 2){
                    gradeId = grade.getSelectedItemPosition()+grades_primary.length-1;
                }else if(type.getSelectedItemPosition() == 3){
                    gradeId = grade.getSelectedItemPosition()+grades_primary.length+grades_junior.length-2;
                }

                // The grade's display text is taken from the adapter at the same position the id
                // was computed from.
                LocationSchoolItem item = new LocationSchoolItem(schoolItem,gradeId, gradeAdapter.getItem(grade.getSelectedItemPosition()), type.getSelectedItemPosition());

                EventBus.getDefault().post(new EventSchoolSelect(item));
                dismiss();
            }
        });
        return builder;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any pending request tagged with this fragment, so its listeners do not run after
        // the dialog stops.
        RequestManager.cancelAllRequests(this);
    }

    /**
     * 请求学校数据
     */
    private void requestSchoolInfo() {

        // Prevents showing the loading dialog twice when the type changes again before a response
        // arrives.
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getFragmentManager(), "request school info");
        }

        // The request is built with a null JSON body and overrides getBody instead. The posted
        // content is therefore the Gson serialization of a SchoolInfoRequest, built when Volley
        // asks for the body, with the type read from the spinner at that moment.
        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST, "http://appapi.example:8080/userservicev1/api/customer/listSchool.json", null, responseListener(), errorListener()) {

            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                SchoolInfoRequest request = new SchoolInfoRequest();
                request.token = application.getUserToken();
                request.cityId = cityId;
                request.type = type.getSelectedItemPosition();
                String payload = gson.toJson(request);
                byte[] requestbody = null;
                try {
                    requestbody = payload.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return requestbody;
            }
        };
        // A 15 second timeout and zero retries, so a slow server produces one error callback
        // rather than repeated posts.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.addToRequestQueue(loginRequest, this);
    }

    private Response.Listener<JSONObject> responseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (loadingDialog != null && loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
                String payload = response.toString();
                Gson gson = new Gson();
                // The payload is parsed twice: first only for the result code, then, on success,
                // into SchoolInfoResponse to get the school list.
                NetResultInfo resultInfo = gson.fromJson(payload, new TypeToken<NetResultInfo>() {
                }.getType());
                int resultCode = resultInfo.getResult();
                if (resultCode == 0) {
                    SchoolInfoResponse result = gson.fromJson(payload, SchoolInfoResponse.class);
                    schoolList = result.payload.schools;
                    int pick = 0;
                    String[] schoollist;
                    // An empty or absent school array falls back to the default names plus one
                    // placeholder item with id -1, so OK still has an item to pick. The null check
                    // covers a payload with no schools key, which Gson leaves as null.
                    if(ListUtils.isEmpty(schoolList)){
                        schoollist = schools_default;
                        if (schoolList == null) {
                            schoolList = new ArrayList<SchoolItem>();
                        }
                        schoolList.clear();
                        schoolList.add(new SchoolItem(-1,-1,getString(R.string.location_unkonw_school)));
                    }else{
                        schoollist = new String[schoolList.size()];
                        for (int i = 0; i < schoolList.size(); i++) {
                            schoollist[i] = schoolList.get(i).name;
                            // pick ends at the last item whose id equals the preselected schoolId,
                            // or stays 0 if none matches.
                            if(schoolId == schoolList.get(i).id){
                                pick = i;
                            }
                        }
                    }

                    schoolAdapter.refresh(schoollist);
                    school.setSelection(pick);
                } else {
                    // Any non-zero code first resets the school spinner and list to the
                    // placeholder state, then reacts to the specific code.
                    school.setSelection(0);
                    schoolList.clear();
                    schoolList.add(new SchoolItem(-1,-1,getString(R.string.location_unkonw_school)));
                    schoolAdapter.refresh(schools_default);
                    // Code 1002 clears the stored token and opens LoginActivity with request code
                    // 101; onActivityResult retries when that returns 102. Every other code shows
                    // a toast and posts EventVolleyResponse(8989).
                    if (resultCode == 1002) {
                        Utils.showToast(context, R.string.volleybase_no_ligin);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        application.setUserToken(null);
                        startActivityForResult(intent, 101);
                    } else if(resultCode == 1000) {
                        EventBus.getDefault().post(new EventVolleyResponse(8989));
                        Utils.showToast(context, "Access Denied!\n" + resultInfo.getMessage());
                    }else if(resultCode == 1001) {
                        EventBus.getDefault().post(new EventVolleyResponse(8989));
                        Utils.showToast(context, "Resource not found!");
                    }else if(resultCode == 6001){
                        EventBus.getDefault().post(new EventVolleyResponse(8989));
                        Utils.showToast(context, getString(R.string.delete_question_failed));
                    } else {
                        EventBus.getDefault().post(new EventVolleyResponse(8989));
                        Utils.showToast(context, getString(R.string.undefine_error_tishi));
                    }
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 102 result for the login started above triggers a new request. Any other outcome
        // keeps the placeholder state.
        if (requestCode == 101 && resultCode == 102) {
            requestSchoolInfo();
        }
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors get the same reset as a failed result code, with a
                // message taken from VolleyErrorHelper.
                if (loadingDialog != null && loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
                school.setSelection(0);
                schoolList.clear();
                schoolList.add(new SchoolItem(-1,-1,getString(R.string.location_unkonw_school)));
                schoolAdapter.refresh(schools_default);
                Utils.showToast(context, VolleyErrorHelper.getMessage(error, context));
                EventBus.getDefault().post(new EventVolleyResponse(8989));
            }
        };
    }


    /**
     * Gson serializes these field names as the JSON keys of the request body.
     */
    class SchoolInfoRequest {
        String token;
        long cityId;
        int type;
    }

    /**
     * Gson fills this from the same payload as NetResultInfo. Only payload.schools is read here.
     */
    class SchoolInfoResponse {
        int result;
        String message;
        PayloadInfo payload;
    }

    class PayloadInfo {
        List<SchoolItem> schools;
        long cityId;
        int pageSize;
        int pageNum;
        int pageTotal;
        int type;
    }

}
