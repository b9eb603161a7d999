/*
 * Runs an in-app camera screen. onCreate opens the default camera once, only to choose preview and
 * picture sizes, stores them in the application and picks a portrait or landscape layout. onResume
 * opens the camera on a worker thread. Once CameraInterfaceNew reports it open, the preview
 * starts, centre focus is requested, and accelerometer changes re-request focus. The shutter takes
 * a picture at once or after the next autofocus callback, and the shared handler opens
 * CropActivity on success or counts failures and offers the system camera. A first-run guide popup
 * hides the controls until it is dismissed, and touches and Back releases are reported through
 * Utils.UBCEvent.
 */
package com.torlanex.android.qiujieda.component.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.CustomPopupDialogView;
import com.torlanex.android.qiujieda.event.EventCaptureGuide;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.askquestion.AskQuestionSelectSubjectActivity;
import com.lm.android.librarys.styled_dialogs_library.ISimpleDialogListener;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机页面
 *
 */

public class CameraActivityNew extends FragmentActivity implements CameraInterfaceNew.CamOpenOverCallback, SensorEventListener, ISimpleDialogListener {

    /**
     * Set to this activity in onCreate and used for toasts, intents and analytics calls, including
     * from the camera-open worker thread.
     */
    private Context context;
    /**相机view*/
    private CameraSurfaceView surfaceView = null;
    private ImageView shutterBtn;//拍照按钮
    /**
     * True from a cameraCenterFocus request until the autofocus callback, startPreview or onPause
     * clears it; while set, further cameraCenterFocus calls do nothing.
     */
    private boolean focusing = false;//聚焦状态
    /**
     * Becomes true after the first autofocus callback, successful or not; from then on the shutter
     * takes the picture immediately.
     */
    private boolean hasFocused = false;//聚焦状态
    /**
     * Set by the shutter when no focus has completed yet, so the autofocus callback takes the
     * picture and then clears it.
     */
    private boolean focusAndTakePic = false;//true：拍照前聚焦；false：不聚焦     true:take pic after focus
    private Size previewSize;
    private Size pictureSize;
    private boolean flashAvaible;
    private boolean flashOn = false;
    private ImageButton flashBtn;//闪光灯按钮
    /**
     * Flow record from the launching intent, read only outside ask-more mode; the shutter stamps
     * entries 7 and 8 and SAVE_PICTURE_OK forwards it to CropActivity.
     */
    private String[] record;

    private int ask_more_img_position = 0;
    private QiuJieDaApp application;
    private boolean isAskMore = false;
    /**
     * Code of the delayed preview restart that startPreview posts to itself; pending ones are
     * removed in onPause and once the preview starts.
     */
    private static final int START_PREVIEW_RETRY = 2596;
    private int start_preview_retry_time = 0;
    /**
     * Main-thread handler passed to CameraInterfaceNew in onCreate. The shutter stays disabled
     * from its click until one of these branches, or the dialog's negative button, re-enables it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_TAKE_PICTURE:
                    shutterBtn.setClickable(false);
                    break;
                case TAKE_PICTURE_FAILED:
                    // Failures 1 to 3 show a toast and re-enable the shutter; the 4th and later
                    // open the request-code-999 dialog offering the system camera and leave the
                    // shutter disabled.
                    take_picture_failed_count++;
                    if (take_picture_failed_count < 4) {
                        Utils.showToastLong(context, R.string.take_picture_native_failed_tishi);
                        shutterBtn.setClickable(true);
                    } else {
                        SimpleDialogFragment.createBuilder(CameraActivityNew.this, getSupportFragmentManager()).setTitle(R.string.title_setlect_location)
                                .setMessage(R.string.camera_switch_to_system_camera).setPositiveButtonText(R.string.ok).setNegativeButtonText(R.string.cancel).setRequestCode(999).show();
                    }
                    break;
                case SAVE_PICTURE_FAILED:
                    // If the alternate capture path is already on, the counter decides: save
                    // failures 1 to 3 toast and re-enable, the 4th onward open the system-camera
                    // dialog. Otherwise the first save failure turns USE_OPT_2_TAKE_PIC on and
                    // stores it in the application, so later attempts and launches use that path.
                    if (USE_OPT_2_TAKE_PIC) {
                        photo_save_failed_count++;
                        if (photo_save_failed_count > 3) {
                            SimpleDialogFragment.createBuilder(CameraActivityNew.this, getSupportFragmentManager()).setTitle(R.string.title_setlect_location)
                                    .setMessage(R.string.camera_switch_to_system_camera).setPositiveButtonText(R.string.ok).setNegativeButtonText(R.string.cancel).setRequestCode(999).show();
                        } else {

                            Utils.showToastLong(context, R.string.take_picture_failed_tishi);
                            USE_OPT_2_TAKE_PIC = true;
                            application.setUseOpt2ToTakePic(USE_OPT_2_TAKE_PIC);
                            shutterBtn.setClickable(true);
                        }
                    } else {
                        Utils.showToastLong(context, R.string.take_picture_failed_tishi);
                        USE_OPT_2_TAKE_PIC = true;
                        application.setUseOpt2ToTakePic(USE_OPT_2_TAKE_PIC);
                        shutterBtn.setClickable(true);
                    }
                    break;
                case SAVE_PICTURE_OK:
                    // Success hands off to CropActivity and closes this screen; the message object
                    // is forwarded as the original photo path only when the alternate capture path
                    // is on.
                    Intent intent = new Intent(context, CropActivity.class);
                    if (isAskMore) {
                        intent.putExtra("ask_more_img", true);
                        intent.putExtra("ask_more_img_position", ask_more_img_position);
                    }
                    if (USE_OPT_2_TAKE_PIC) {
                        intent.putExtra("photo_orignal", (String) msg.obj);
                    }
                    intent.putExtra("getPhotoFromGallery", false);
                    intent.putExtra("flow_record", record);
                    startActivity(intent);
                    shutterBtn.setClickable(true);
                    finish();
                    break;
                case START_PREVIEW_RETRY:
                    startPreview();
                    break;
                default:
                    break;
            }
        }
    };
    private int take_picture_failed_count = 0;
    private int photo_save_failed_count = 0;
    /**
     * Attached to CameraInterfaceNew each time the preview starts; it ends the pending focus,
     * updates the guide line's indicator and takes a picture the shutter deferred.
     */
    private AutoFocusCallback autoFocusCallbackListener = new AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            hasFocused = true;
            focusing = false;
            if (success) {
                camera_guide_line.focused();
            } else {
                camera_guide_line.focusFailed();
            }
            if (focusAndTakePic) {
                CameraInterfaceNew.getInstance().doTakePicture();
                focusAndTakePic = false;
            }
        }
    };
    private TextView camera_tishi;
    private CameraGuideLineView camera_guide_line;
    private ImageButton closeBtn;
    private ImageButton pickerBtn;
    private PopupWindow guideDialog;
    private RelativeLayout photograph_control_bar;
    private SensorManager mSensorManager = null;// 传感器管理对象
    /**
     * Accelerometer x value of the latest sensor event and of the one before; a jump above 0.3
     * between them re-requests centre focus.
     */
    double ax = 0, axOld = 0;
    /**
     * Latest accelerometer and magnetometer vectors; each event overwrites one of them and both
     * feed getRotationMatrix.
     */
    private float[] mGData = new float[3];
    private float[] mMData = new float[3];
    private float[] mR = new float[16];
    private float[] mI = new float[16];
    private float[] mOrientation = new float[3];

    /**
     * Set by getBiggestPreviewSize; true only when no preview size matched the screen ratio, which
     * makes initViewParams size the surface to the preview instead of the screen.
     */
    private boolean useBiggestPreviewSize = false;
    private int screenWidth;
    private int screenHeight;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (QiuJieDaApp) getApplication();
        USE_OPT_2_TAKE_PIC = application.useOpt2ToTakePic();
        context = this;
        EventBus.getDefault().register(this);
        application.setHasShowCropGuide(false);
        this.mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;// 屏幕宽度（像素）
        screenHeight = dm.heightPixels;// 屏幕高度（像素）
        // The camera is opened here only to read its supported sizes and is released in finally,
        // so the worker thread in onResume can open it again. A RuntimeException from open or
        // getParameters toasts and finishes before any layout is set.
        Camera mCamera = null;
        try {
            int cameraId = CameraInterfaceNew.getInstance().getDefaultCameraId();
            mCamera = Camera.open(cameraId);
            Camera.Parameters mParams = mCamera.getParameters();
            List<Size> previewSizes = mParams.getSupportedPreviewSizes();
            // The preview size is chosen first because its ratio is the target for the picture
            // size, and this call also sets useBiggestPreviewSize.
            previewSize = getBiggestPreviewSize(previewSizes, screenWidth, screenHeight);
            List<Size> pictureSizes = mParams.getSupportedPictureSizes();
            pictureSize = getOptimalPictureSize(pictureSizes, screenWidth, screenHeight, previewSize);
        } catch (RuntimeException e) {
            Utils.showToast(context, R.string.camera_disable);
            finish();
            return;
        } finally {
            if (mCamera != null) {
                mCamera.release();
            }
        }
        DeviceSizes deviceSize = new DeviceSizes();
        deviceSize.screenWidth = screenWidth;
        deviceSize.screenHeight = screenHeight;
        deviceSize.previewSize = previewSize;
        deviceSize.pictureSize = pictureSize;
        deviceSize.useBigSize = useBiggestPreviewSize;
        application.setSizes(new Gson().toJson(deviceSize));
        flashAvaible = isFlashAvaible();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTheme(R.style.DefaultLightThemeFullScreen);// 全屏模式
        Intent intent = getIntent();
        // Ask-more mode uses the portrait layout and keeps the image position; otherwise the
        // landscape layout is used and the flow record is read.
        isAskMore = intent.getBooleanExtra("ask_more_img", false);
        if (isAskMore) {
            ask_more_img_position = intent.getIntExtra("ask_more_img_position", 0);
            setContentView(R.layout.activity_camera_portrait);// 全屏才设置布局
        } else {
            record = intent.getStringArrayExtra("flow_record");
            setContentView(R.layout.activity_camera_land);// 全屏才设置布局
        }
        CameraInterfaceNew.getInstance().setHandler(handler);
        initUI();
        // Checked after initUI because the flash button must exist before it can be hidden;
        // flashAvaible, computed above, also gates the button's click handler.
        if (!isFlashAvaible()) {
            flashBtn.setVisibility(View.GONE);
            flashBtn.setEnabled(false);
        }
        initViewParams();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The application flag lets the guide check run once per camera screen, since onDestroy
        // resets it; later focus gains only restart the rotation animations.
        if (!application.hasShowCameraGuide()) {
            application.setHasShowCameraGuide(true);
            showGuides();
        } else {
            rotateTishiTextView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Fallback when no size matches the target ratio. It compares only the first and last entries:
     * the first is returned if it is larger in both width and height, otherwise the last. So
     * [1920x1080, ..., 320x240] and [320x240, ..., 1920x1080] both give 1920x1080. An empty list
     * throws.
     */
    private Size getBigSize(List<Size> sizes) {
        int i = sizes.size();
        if (i == sizes.size()) {
            Size firstSize = sizes.get(0);
            Size lastSize = sizes.get(sizes.size() - 1);
            if (firstSize.width > lastSize.width && firstSize.height > lastSize.height) {
                i = 0;
            } else {
                i = i - 1;
            }
        }
        return sizes.get(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the static bitmap held by TransferBitmap whenever the camera screen returns to
        // the foreground.
        TransferBitmap.bp = null;
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(context);
        StatService.onResume(context);
        // The camera is opened off the main thread and success is reported through
        // cameraHasOpened. On failure the worker prepares a Looper, because a Toast cannot be
        // created on a thread without one, then finishes the activity.
        Thread openThread = new Thread() {
            @Override
            public void run() {
                try {
                    CameraInterfaceNew.getInstance().doOpenCamera(CameraActivityNew.this);
                } catch (Exception e) {
                    Looper.prepare();
                    Utils.showToast(context, getString(R.string.camera_open_failed));
                    finish();
                }
            }
        };
        openThread.start();
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(context);
        StatService.onPause(context);
        // Dropping a pending preview retry keeps startPreview from running while the camera is
        // being stopped; clearing focusing lets the next preview request focus again.
        handler.removeMessages(START_PREVIEW_RETRY);
        focusing = false;
        CameraInterfaceNew.getInstance().doStopCamera();
    }

    /**
     * 初始化视图控件
     */
    private void initUI() {
        surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
        shutterBtn = (ImageView) findViewById(R.id.btn_shutter);
        flashBtn = (ImageButton) findViewById(R.id.photograph_flash);
        closeBtn = (ImageButton) findViewById(R.id.photograph_close);
        pickerBtn = (ImageButton) findViewById(R.id.photograph_picker);
        camera_tishi = (TextView) findViewById(R.id.camera_tishi);
        photograph_control_bar = (RelativeLayout) findViewById(R.id.photograph_control_bar);
        camera_guide_line = (CameraGuideLineView) findViewById(R.id.camera_guide_line);
        shutterBtn.setOnClickListener(new BtnListeners());
        flashBtn.setOnClickListener(new BtnListeners());
        closeBtn.setOnClickListener(new BtnListeners());
        pickerBtn.setOnClickListener(new BtnListeners());
        /**
         * 预览区域手势触摸聚焦监听器，自动聚焦
         */
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On API 14 and above, lifting the finger sets a focus area around the tap and
                // calls cameraCenterFocus for the indicator, and the event is left unconsumed.
                // Other actions and older APIs return true, so the view keeps receiving the
                // gesture.
                boolean handle = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//14
                        Rect focusRect = calculateTapArea(event.getRawX(), event.getRawY(), 1f);
                        List<Area> focusAreas = new ArrayList<Area>();
                        focusAreas.add(new Area(focusRect, 800));
                        CameraInterfaceNew.getInstance().setFocusArea(focusAreas);
                        cameraCenterFocus((int) event.getRawX(), (int) event.getRawY());
                        handle = false;
                    }
                }
                return handle;
            }
        });

    }

    /**
     * Convert touch position x:y to {@link Camera.Area} position -1000:-1000 to 1000:1000.
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        // Maps screen pixels linearly onto the -1000..1000 camera area space and builds a square
        // of 200 times coefficient around the tap. On a 1080x1920 screen, a tap at (540, 960)
        // gives centre (0, 0) and rect (-100, -100, 100, 100); a tap at (1080, 960) gives left 900
        // and right 1100, and right is cut to 1000 below.
        float focusAreaSize = 200;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int centerX = (int) (x / screenWidth * 2000 - 1000);
        int centerY = (int) (y / screenHeight * 2000 - 1000);
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);

        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);

        // The clamp above bounds only left and top, so every edge is cut to ±1000 here; a rect at
        // the border can end up narrower than areaSize.
        int l = Math.round(rectF.left);
        int t = Math.round(rectF.top);
        int r = Math.round(rectF.right);
        int b = Math.round(rectF.bottom);
        if (Math.abs(l) > 1000) {
            if (l > 0) {
                l = 1000;
            } else {
                l = -1000;
            }

        }
        if (Math.abs(t) > 1000) {
            if (t > 0) {
                t = 1000;
            } else {
                t = -1000;
            }

        }
        if (Math.abs(r) > 1000) {
            if (r > 0) {
                r = 1000;
            } else {
                r = -1000;
            }

        }
        if (Math.abs(b) > 1000) {
            if (b > 0) {
                b = 1000;
            } else {
                b = -1000;
            }

        }
        Rect out = new Rect(l, t, r, b);
        return out;
    }

    /**
     * Returns x limited to [min, max]; it assumes min <= max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * 设置布局参数
     */
    private void initViewParams() {
        // Both dimensions are in pixels: the raw preview size when no ratio matched, otherwise the
        // full screen.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        if (useBiggestPreviewSize) {
            params.width = previewSize.width;
            params.height = previewSize.height;
        } else {
            params.width = screenWidth;
            params.height = screenHeight;
        }
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void cameraHasOpened() {
        // Sensors are registered only after the preview has started, because their events trigger
        // focus requests. Sensors the device lacks are skipped, and the listeners are removed in
        // onStop.
        startPreview();
        Sensor gsensor = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);// 获得加速度传感器
        Sensor msensor = this.mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);// 获得磁场传感器

        if (gsensor != null)// 注册事件监听，基于加速度传感器
        {
            this.mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME);
        }

        if (msensor != null)// 注册事件监听，基于磁场传感器
        {
            this.mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void startPreview() {
        // Each failed attempt increments a counter that is never reset; below 5 another attempt is
        // posted after 500 ms, so the fifth failure shows a toast and retrying stops. On success,
        // pending retries are removed, the autofocus callback is attached and centre focus is
        // requested.
        if (surfaceView.isSurfaceViewOk()) {
            handler.removeMessages(START_PREVIEW_RETRY);
            SurfaceHolder holder = surfaceView.getSurfaceHolder();
            CameraInterfaceNew.getInstance().doStartPreview(holder, previewSize, pictureSize);
            CameraInterfaceNew.getInstance().setAutoFocusCbListener(autoFocusCallbackListener);
            focusing = false;
            cameraCenterFocus(screenWidth / 2, screenHeight / 2);
        } else {
            start_preview_retry_time++;
            if (start_preview_retry_time < 5) {
                handler.sendEmptyMessageDelayed(START_PREVIEW_RETRY, 500);
            } else {
                Utils.showToast(context, getString(R.string.camera_perview_failed));
            }
        }
    }

    /**
     * 拍照对焦
     */
    @SuppressLint("NewApi")
    private void cameraCenterFocus(int X, int Y) {
        // Does nothing below API 14 or while an earlier request is pending; otherwise it marks
        // focusing, draws the indicator at (X, Y) and sets the focus area from calculateTapArea.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !focusing) {//14
            focusing = true;
            camera_guide_line.centerFocusing(X, Y);
            Rect focusRect = calculateTapArea(X, Y, 1f);
            List<Area> focusAreas = new ArrayList<Area>();
            focusAreas.add(new Area(focusRect, 800));
            CameraInterfaceNew.getInstance().setFocusArea(focusAreas);
        }
    }

    /**
     * 关闭拍照引导动画弹框
     */
    @SuppressWarnings("deprecation")
    private void hideGuides(boolean neverShow) {
        // Restores the controls hidden by showGuides; neverShow=true also stores the preference,
        // so showGuides skips the popup on later launches.
        guideDialog.dismiss();
        photograph_control_bar.setVisibility(View.VISIBLE);
        flashBtn.setVisibility(View.VISIBLE);
        camera_tishi.setVisibility(View.VISIBLE);
        rotateTishiTextView();
        if (neverShow) {
            application.setShowCameraGuide(false);
        }
    }

    /**
     * Popup_Windows 拍照引导动画窗口
     */
    @SuppressWarnings("deprecation")
    private void showGuides() {
        // The popup appears only when the stored preference allows it and not in ask-more mode;
        // meanwhile the control bar, flash button and hint are hidden.
        boolean showGuide = application.showCameraGuide();
        if (showGuide && !isAskMore) {// 需要显示引导
            showPopup(context, surfaceView, R.drawable.photograph_guide1);
            photograph_control_bar.setVisibility(View.GONE);
            flashBtn.setVisibility(View.GONE);
            camera_tishi.setVisibility(View.GONE);
        } else {
            rotateTishiTextView();
        }
    }

    /**
     * 检测闪光灯是否可用
     */
    private boolean isFlashAvaible() {
        // Needs both the camera-flash system feature and the application flag, which the flash
        // click handler clears when applying the flash throws.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && application.getSupportFlashStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // flashOn is reset so the next toggle turns the flash on; the sensor listeners added in
        // cameraHasOpened are removed.
        flashOn = false;
        mSensorManager.unregisterListener(this);// 取消监听器
    }

    private class BtnListeners implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photograph_flash:
                    // Toggles flashOn and its icon, then applies the setting. If that throws, the
                    // device is marked as lacking flash and the screen closes, so the next opening
                    // hides the button.
                    if (flashAvaible) {// 打开闪光灯
                        if (!flashOn) {// 未拍摄时（没有开启闪光灯）
                            flashOn = true;
                            flashBtn.setImageResource(R.drawable.photograph_flashbulb_open_90);
                        } else {// 点击按钮将flashStatus改为FALSE
                            flashOn = false;
                            flashBtn.setImageResource(R.drawable.photograph_flashbulb_close_90);
                        }
                        try {
                            CameraInterfaceNew.getInstance().setFlashOn(flashOn);
                        } catch (Exception e) {
                            Utils.showToast(context, R.string.camera_no_flash);
                            application.setSupportFlashStatus(false);
                            finish();
                        }

                    }
                    break;
                case R.id.btn_shutter://拍照键
                    // The shutter is disabled at once to block double captures. The flow record's
                    // entries 7 and 8 are overwritten only when the array has more than 9 entries.
                    shutterBtn.setClickable(false);
                    if (record != null && record.length > 9) {
                        record[7] = String.valueOf(System.currentTimeMillis());
                        record[8] = "";
                    }
                    // Without a completed focus, the picture is deferred to the autofocus callback
                    // via focusAndTakePic. If a request is already pending, cameraCenterFocus
                    // returns early and that pending callback takes the picture.
                    if (hasFocused) {
                        CameraInterfaceNew.getInstance().doTakePicture();
                    } else {
                        focusAndTakePic = true;
                        cameraCenterFocus(screenWidth / 2, screenHeight / 2);
                    }
                    break;
                case R.id.photograph_picker:
                    // The gallery choice also goes to CropActivity with the ask-more extras, but
                    // without the flow record.
                    Intent intent = new Intent(context, CropActivity.class);
                    if (isAskMore) {
                        intent.putExtra("ask_more_img", true);
                        intent.putExtra("ask_more_img_position", ask_more_img_position);
                    }
                    intent.putExtra("getPhotoFromGallery", true);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.photograph_close:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 方向传感器
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Each event refreshes the accelerometer or the magnetometer copy; any other sensor type
        // returns before anything is computed.
        int sensorType = sensorEvent.sensor.getType();
        float[] values = null;
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                values = this.mGData;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                values = this.mMData;
                break;
            default:
                return;
        }
        for (int i = 0; i < 3; i++) {
            values[i] = sensorEvent.values[i];
        }
        SensorManager.getRotationMatrix(this.mR, this.mI, this.mGData, this.mMData);
        SensorManager.getOrientation(this.mR, this.mOrientation);
        ax = mGData[0];


        // Only accelerometer x is compared: 0.10 then 0.45 differs by 0.35 and requests centre
        // focus, while 0.10 then 0.30 does not. Magnetometer events leave mGData, and so ax,
        // unchanged, so they never trigger it.
        if (Math.abs(ax - axOld) > 0.3) {
            cameraCenterFocus(screenWidth / 2, screenHeight / 2);
        }

        axOld = ax;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @SuppressWarnings("deprecation")
    private void rotateTishiTextView() {
        // In landscape mode the hint and all four buttons run R.anim.rotate, each with its own
        // loaded Animation instance; in ask-more mode the hint is only hidden.
        if (!isAskMore) {
            Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
            camera_tishi.setVisibility(View.VISIBLE);
            camera_tishi.startAnimation(rotate);

            Animation rotate1 = AnimationUtils.loadAnimation(this, R.anim.rotate);
            shutterBtn.startAnimation(rotate1);

            Animation rotate2 = AnimationUtils.loadAnimation(this, R.anim.rotate);
            closeBtn.startAnimation(rotate2);

            Animation rotate3 = AnimationUtils.loadAnimation(this, R.anim.rotate);
            pickerBtn.startAnimation(rotate3);

            Animation rotate4 = AnimationUtils.loadAnimation(this, R.anim.rotate);
            flashBtn.startAnimation(rotate4);
        } else {
            camera_tishi.setVisibility(View.GONE);
        }
    }

    /**
     * Serialized by Gson in onCreate, so these field names become the keys of the JSON stored via
     * application.setSizes.
     */
    class DeviceSizes {
        int screenWidth;
        int screenHeight;
        Size previewSize;
        Size pictureSize;
        boolean useBigSize;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the flag lets the next camera screen run the guide check again; the EventBus
        // registration from onCreate is released.
        application.setHasShowCameraGuide(false);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean voidKeyBack = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the guide popup is showing, Back closes it and restores the controls
                // without storing the preference, and the key is consumed.
                if (guideDialog != null && guideDialog.isShowing()) {
                    guideDialog.dismiss();
                    photograph_control_bar.setVisibility(View.VISIBLE);
                    flashBtn.setVisibility(View.VISIBLE);
                    camera_tishi.setVisibility(View.VISIBLE);
                    rotateTishiTextView();
                    voidKeyBack = true;
                }
                break;
            default:
                break;
        }
        return voidKeyBack ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * 显示拍照引导动画弹框
     */
    private void showPopup(Context context, View parent, int imageResource) {

        // OK fades the popup content over 2 s and calls hideGuides(true) only when the fade ends;
        // Cancel calls hideGuides(false) at once. The popup wraps its content and is centred over
        // parent.
        CustomPopupDialogView view = new CustomPopupDialogView(context);
        view.setBtnOKClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(2000);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideGuides(true);
                    }
                });
                view.startAnimation(alphaAnimation);
            }
        });
        view.setBtnCancelClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGuides(false);
            }
        });

        view.setImageContent(imageResource);
        guideDialog = new PopupWindow(context);
        guideDialog.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        guideDialog.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        guideDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        guideDialog.setContentView(view);
        guideDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 最大预览大小
     */
    private Size getBiggestPreviewSize(List<Size> sizes, int w, int h) {
        // Among sizes whose ratio is within 0.2 of the screen's, a size replaces the current pick
        // only if it is larger in both dimensions, so list order matters. On a 1920x1080 screen
        // (1.78), 1280x720 then 1920x1080 yields 1920x1080, and 1440x1080 (1.33) is skipped. A
        // null list returns null.
        final double ASPECT_TOLERANCE = 0.2;// 高宽比的公差值，当该比例大于允许的公差值则忽略
        double targetRatio = (double) w / h;
        if (sizes == null)
            return null;

        Size optimalSize = null;

        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (optimalSize != null) {
                if (optimalSize.height < size.height && optimalSize.width < size.width) {
                    optimalSize = size;
                }
            } else {
                optimalSize = size;
            }
            // Any ratio match clears the flag; only the fallback below sets it.
            useBiggestPreviewSize = false;
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            optimalSize = getBigSize(sizes);
            useBiggestPreviewSize = true;
        }
        return optimalSize;
    }

    /**
     * @param sizes      相机支持的图片尺寸
     * @param w          手机屏幕的width
     * @param h          手机屏幕的height
     */
    private Size getOptimalPictureSize(List<Size> sizes, int w, int h, Size previewSize) {
        // The target is the chosen preview's ratio, and among matches the height closest to h
        // wins, the earlier size on ties. With preview 1920x1080 and h=1080, 4160x2340 (difference
        // 1260) loses to 1920x1080 (difference 0). previewSize must not be null.
        final double ASPECT_TOLERANCE = 0.2;// 高宽比的公差值，当该比例大于允许的公差值则忽略
        double targetRatio = (double) previewSize.width / previewSize.height;
        int targetHeight = h;
        if (sizes == null)
            return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            optimalSize = getBigSize(sizes);
        }
        return optimalSize;
    }

    /**
     * Returns the first ratio match, in list order, larger than 1.2 times w and h in both
     * dimensions; for w=1920 and h=1080 that needs width above 2304 and height above 1296.
     * Otherwise it falls back to getBigSize.
     */
    private Size getOptimalPictureSize3(List<Size> sizes, int w, int h, Size previewSize) {
        final double ASPECT_TOLERANCE = 0.2;// 高宽比的公差值，当该比例大于允许的公差值则忽略
        double targetRatio = (double) previewSize.width / previewSize.height;
        if (sizes == null)
            return null;

        Size optimalSize = null;

        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (size.width > w * 1.2 && size.height > h * 1.2) {
                optimalSize = size;
                break;
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            optimalSize = getBigSize(sizes);
        }
        return optimalSize;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports each touch as type 1 with view coordinates, except an event within 5 px of the
        // last one on both axes and under 300 ms after it. A move to (102, 203) 100 ms after (100,
        // 200) is skipped, the same move 400 ms later is reported. The last position and time
        // always update.
        long timeStart = System.currentTimeMillis();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (Math.abs(oldX - x) < 5 && Math.abs(oldY - y) < 5) {
            oldX = x;
            oldY = y;
            if (Math.abs(timeStart - oldTime) < 300) {
                oldTime = timeStart;
                return super.dispatchTouchEvent(ev);
            }
        }
        oldX = x;
        oldY = y;
        oldTime = timeStart;
        Utils.UBCEvent(context, String.valueOf(timeStart), application.getDeviceId_2(), "", 1, x, y, getClass().getSimpleName(), application.getUserToken());
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Position and time of the previous touch event, compared in dispatchTouchEvent; they start at
     * 0.
     */
    private int oldX = 0, oldY = 0;
    private long oldTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back releases are reported as type 2 with zero coordinates; every key event still goes
        // through normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                Utils.UBCEvent(context, String.valueOf(System.currentTimeMillis()), application.getDeviceId_2(), "", 2, 0, 0, getClass().getSimpleName(), application.getUserToken());
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Request code 999 is the handler's system-camera dialog. Accepting stores that choice and
        // returns to AskQuestionSelectSubjectActivity with CLEAR_TOP and a switch flag; declining
        // re-enables the shutter.
        if (requestCode == 999) {
            application.setUseSystemCamera(true);
            Intent intent = new Intent(context, AskQuestionSelectSubjectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("switch_to_system_camera", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        if (requestCode == 999) {
            shutterBtn.setClickable(true);
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Message codes for the handler; START_TAKE_PICTURE and TAKE_PICTURE_FAILED are public, the
     * save codes private.
     */
    public static final int START_TAKE_PICTURE = 2597;
    private static final int SAVE_PICTURE_OK = 3101;
    public static final int TAKE_PICTURE_FAILED = 2599;
    private static final int SAVE_PICTURE_FAILED = 3102;
    /**
     * Static, so shared across instances; onCreate loads it from the application, and each handler
     * branch that turns it on writes it back.
     */
    public static boolean USE_OPT_2_TAKE_PIC = false;

    /**
     * EventBus delivers EventCaptureGuide here on the main thread between onCreate and onDestroy;
     * the action capture, in any letter case, closes the guide, and isNeverShow decides whether
     * the preference is stored.
     */
    public void onEventMainThread(EventCaptureGuide event) {
        if (event.getAction().equalsIgnoreCase("capture")) {
            if (event.isNeverShow()) {
                hideGuides(true);
            } else {
                hideGuides(false);
            }
        }
    }
}
