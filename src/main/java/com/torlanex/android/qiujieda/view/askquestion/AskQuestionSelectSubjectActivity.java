/*
 * Shows a grid of grade and subject buttons and, once one is tapped, stores the chosen grade and
 * subject on the application and launches a camera so the user can photograph a question. The
 * shared `record` array carries step data through the flow: slots 0 to 6 are filled on the tap,
 * and slots 7 and 8 are filled when the system camera returns. The array then travels as the
 * "flow_record" extra to the built-in camera or to the crop screen. Photos from the system camera
 * come back through onActivityResult using `path`. onNewIntent can restart that capture when this
 * activity is reached again with a retake or switch request.
 */
package com.torlanex.android.qiujieda.view.askquestion;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.camera.CameraActivityNew;
import com.torlanex.android.qiujieda.component.camera.CameraInterfaceNew;
import com.torlanex.android.qiujieda.component.camera.CropActivity;
import com.torlanex.android.qiujieda.component.camera.FileUtil;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * The response, repeatRequest and beforeLogin callbacks are left empty, so the device-token reply
 * and any retry or login hooks have no effect here.
 */
public class AskQuestionSelectSubjectActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {

    private ImageView askquestion_btn_back;
    private TextView askquestion_js_math;
    private TextView askquestion_js_physics;
    private TextView askquestion_js_chemistry;
    private TextView askquestion_js_geography;
    private TextView askquestion_js_biology;
    private TextView askquestion_js_others;
    private TextView askquestion_hs_math;
    private TextView askquestion_hs_physics;
    private TextView askquestion_hs_chemistry;
    private TextView askquestion_hs_others;
    private TextView askquestion_primary_other;
    private TextView askquestion_primary_math;
    private TextView askquestion_hs_biology;

    /**
     * Thirteen slots, but only indices 0 to 8 are written in this class. It is saved with
     * onSaveInstanceState and may be replaced wholesale by an incoming retake intent.
     */
    private String[] record = new String[13];
    /**
     * File the system camera is asked to write into. It must survive until onActivityResult,
     * because the returned Intent is not read for the image location.
     */
    private String path;

    /**
     * Request-type tag passed to responseListener, so the base class can route the reply back to
     * response with this value.
     */
    private static final int UPDATE_DEVICE = 1357;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (QiuJieDaApp) getApplication();

        // Restores the photo path and flow data if the system was recreating the activity, for
        // example after the camera app pushed it out of memory. Without this, onActivityResult
        // would hand a null path to the crop screen.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
            String[] savedRecord = savedInstanceState.getStringArray("flow_record");
            if (savedRecord != null) {
                // A missing saved array keeps the fresh 13-slot array rather than leaving `record`
                // null.
                record = savedRecord;
            }
        }

        // Fired on every creation, including recreation after state loss, so the server may
        // receive the same token pair more than once.
        updateDeviceToken();

        setContentView(R.layout.activity_askquestion_select_subject);

        // 测试能否使用内置拍照
        Camera camera = null;
        // Opens and immediately releases the default camera only to see whether it can be used. A
        // RuntimeException from Camera.open shows a warning, but the screen still loads.
        try {
            camera = Camera.open(CameraInterfaceNew.getInstance().getDefaultCameraId());
        } catch (RuntimeException e) {
            Utils.showToast(activity, R.string.camera_disable);
        } finally {
            if (camera != null) {
                camera.release();
            }
        }

        askquestion_btn_back = (ImageView) findViewById(R.id.askquestion_btn_back);
        askquestion_js_math = (TextView) findViewById(R.id.askquestion_js_math);
        askquestion_js_physics = (TextView) findViewById(R.id.askquestion_js_physics);
        askquestion_js_chemistry = (TextView) findViewById(R.id.askquestion_js_chemistry);
        askquestion_js_geography = (TextView) findViewById(R.id.askquestion_js_geography);
        askquestion_js_biology = (TextView) findViewById(R.id.askquestion_js_biology);
        askquestion_js_others = (TextView) findViewById(R.id.askquestion_js_other);
        askquestion_hs_math = (TextView) findViewById(R.id.askquestion_hs_math);
        askquestion_hs_physics = (TextView) findViewById(R.id.askquestion_hs_physics);
        askquestion_hs_chemistry = (TextView) findViewById(R.id.askquestion_hs_chemistry);
        askquestion_hs_others = (TextView) findViewById(R.id.askquestion_hs_other);
        askquestion_primary_other = (TextView) findViewById(R.id.askquestion_primary_other);
        askquestion_primary_math = (TextView) findViewById(R.id.askquestion_primary_math);
        askquestion_hs_biology = (TextView) findViewById(R.id.askquestion_hs_biology);

        askquestion_btn_back.setOnClickListener(this);
        askquestion_js_math.setOnClickListener(this);
        askquestion_js_physics.setOnClickListener(this);
        askquestion_js_chemistry.setOnClickListener(this);
        askquestion_js_geography.setOnClickListener(this);
        askquestion_js_biology.setOnClickListener(this);
        askquestion_js_others.setOnClickListener(this);
        askquestion_hs_math.setOnClickListener(this);
        askquestion_hs_physics.setOnClickListener(this);
        askquestion_hs_chemistry.setOnClickListener(this);
        askquestion_hs_others.setOnClickListener(this);
        askquestion_primary_other.setOnClickListener(this);
        askquestion_primary_math.setOnClickListener(this);
        askquestion_hs_biology.setOnClickListener(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys here must match those read in onCreate.
        outState.putString("path", path);
        outState.putStringArray("flow_record", record);
    }

    @Override
    protected void onResume() {
        // Page-level analytics are paired here: onPageStart on resume and onPageEnd on pause, both
        // keyed by the class simple name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        super.onPause();
    }

    /**
     * Posts the user token and the device token as a JSON body. The null jsonRequest argument
     * means the body comes only from the overridden getBody below.
     */
    private void updateDeviceToken() {
        Request updateDeviceRequest = new JsonObjectRequest(Request.Method.POST,
                "http://appapi.service.example:8080/qjduserservicev1/api/customer/updatedevice.json",
                null,
                responseListener(UPDATE_DEVICE),
                errorListener()) {
            @Override
            public byte[] getBody() {
                // Gson serialises the UpdateDevice fields by name, giving an object with
                // "usertoken" and "devicetoken" keys.
                Gson gson = new Gson();
                UpdateDevice info = new UpdateDevice();
                info.usertoken = application.getUserToken();
                info.devicetoken = Utils.getDeviceToken(activity);
                String json = gson.toJson(info);

                try {
                    return json.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only reached if UTF-8 encoding throws, in which case the request is sent without
                // a body.
                return null;
            }
        };
        executeRequest(updateDeviceRequest);
    }

    @Override
    public void repeatRequest(int requestType) {

    }

    @Override
    public void beforeLogin() {

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.askquestion_btn_back) {
            finish();
        } else {
            int gradeIndex = 0;
            int subjectIndex = 0;

            // Repeats the camera probe on every subject tap. A failure here returns early, so no
            // grade, subject or record data is changed and no camera is launched.
            Camera camera = null;
            try {
                camera = Camera.open(CameraInterfaceNew.getInstance().getDefaultCameraId());
            } catch (RuntimeException e) {
                Utils.showToast(activity, R.string.camera_disable);
                return;
            } finally {
                if (camera != null) {
                    camera.release();
                }
            }


            // Each button maps to a pair: grade 1, 2 or 3, and a subject number, with 100 used for
            // the "other" buttons. An id not listed leaves both at 0.
            switch (view.getId()) {
                case R.id.askquestion_primary_math:
                    gradeIndex = 1;
                    subjectIndex = 1;
                    break;
                case R.id.askquestion_primary_other:
                    gradeIndex = 1;
                    subjectIndex = 100;
                    break;
                case R.id.askquestion_js_math:
                    gradeIndex = 2;
                    subjectIndex = 1;
                    break;
                case R.id.askquestion_js_physics:
                    gradeIndex = 2;
                    subjectIndex = 2;
                    break;
                case R.id.askquestion_js_chemistry:
                    gradeIndex = 2;
                    subjectIndex = 3;
                    break;
                case R.id.askquestion_js_biology:
                    gradeIndex = 2;
                    subjectIndex = 4;
                    break;
                case R.id.askquestion_js_geography:
                    gradeIndex = 2;
                    subjectIndex = 5;
                    break;
                case R.id.askquestion_js_other:
                    gradeIndex = 2;
                    subjectIndex = 100;
                    break;
                case R.id.askquestion_hs_math:
                    gradeIndex = 3;
                    subjectIndex = 1;
                    break;
                case R.id.askquestion_hs_physics:
                    gradeIndex = 3;
                    subjectIndex = 2;
                    break;
                case R.id.askquestion_hs_chemistry:
                    gradeIndex = 3;
                    subjectIndex = 3;
                    break;
                case R.id.askquestion_hs_biology:
                    gradeIndex = 3;
                    subjectIndex = 4;
                    break;
                case R.id.askquestion_hs_other:
                    gradeIndex = 3;
                    subjectIndex = 100;
                    break;
            }

            application.setToAskGrade(Utils.grades[gradeIndex]);
            // Subject 100 is redirected to index 10 of Utils.subjects, so it never indexes past
            // the table. For example, the high-school "other" button gives grades[3] with
            // subjects[10].
            application.setToAskSubject(subjectIndex == 100 ? Utils.subjects[10] : Utils.subjects[subjectIndex]);

            // 记录流程数据
            // 流程1  用到数组[0]--[6]
            // 流程2  用到数组[7]--[8]
            record[0] = "3";
            record[1] = "1";
            // Query-style string built from the application's device id and the user token at tap
            // time.
            record[2] = "deviceCode=" + application.getDeviceId_2() + "&" + "usertoken=" + application.getUserToken();
            // Takes the caller's "flow1_record1" extra, or an empty string when it is absent, so
            // the slot is never null.
            record[3] = getIntent().getStringExtra("flow1_record1") == null ? "" : getIntent().getStringExtra("flow1_record1");
            record[4] = "";
            // 相机开启时间戳
            record[5] = String.valueOf(System.currentTimeMillis());
            // Records the raw indices rather than the looked-up names; for example, middle-school
            // chemistry gives "grade=2&subject=3".
            record[6] = "grade=" + gradeIndex + "&subject=" + subjectIndex;

            // With the system camera, the result returns to this activity. With the built-in
            // camera, the record is handed over and this activity does not wait for a result.
            if (application.useSystemCamera()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // A millisecond timestamp in the name gives each capture its own file inside the
                // question directory returned by FileUtil.
                path = FileUtil.initQuestionPath() + "/" + System.currentTimeMillis() + ".jpg";

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                // Request code 2002 is the one onActivityResult checks for, and onNewIntent reuses
                // it as well.
                startActivityForResult(intent, 2002);
            } else {
                // 使用内置相机
                Intent intent = new Intent(activity, CameraActivityNew.class);
                intent.putExtra("flow_record", record);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or another request code does nothing, leaving slots 7 and 8
        // untouched.
        if (requestCode == 2002 && resultCode == RESULT_OK) {
            // 相机结束时间戳
            record[7] = String.valueOf(System.currentTimeMillis());
            record[8] = "";

            // Passes the captured file, marks it as not taken from the gallery and flags the
            // system camera as its source, together with the completed flow record.
            Intent intent = new Intent(activity, CropActivity.class);
            intent.putExtra("photo_orignal", path);
            intent.putExtra("getPhotoFromGallery", false);
            intent.putExtra("flow_record", record);
            intent.putExtra("use_system_camera", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Retaking only relaunches capture here when the system camera is in use. The incoming
        // intent's record then replaces the local one, so timing slots from the other screen are
        // kept.
        if (intent.getBooleanExtra("retakepicture", false)) {
            if (application.useSystemCamera()) {

                record = intent.getStringArrayExtra("flow_record");

                Intent intentMedia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                path = FileUtil.initQuestionPath() + "/" + System.currentTimeMillis() + ".jpg";

                intentMedia.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                startActivityForResult(intentMedia, 2002);
            }
        }

        // Switching keeps the current `record` as it is and starts a fresh system-camera capture
        // into a new file.
        if (intent.getBooleanExtra("switch_to_system_camera", false)) {
            Intent intentMedia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            path = FileUtil.initQuestionPath() + "/" + System.currentTimeMillis() + ".jpg";

            intentMedia.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
            startActivityForResult(intentMedia, 2002);
        }
    }

    @Override
    public void response(String response, int requestType) {

    }

    /**
     * Gson body model for updateDeviceToken; the field names become the JSON keys.
     */
    class UpdateDevice {
        String usertoken;
        String devicetoken;
    }
}
