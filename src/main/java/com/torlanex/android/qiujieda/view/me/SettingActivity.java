/*
 * Settings screen for the signed-in user: it shows the cache size and the current or newer
 * version, keeps the notification and system-camera switches in step with preferences held by the
 * application object, and routes every button through onClick. Clearing the cache and logging out
 * take two steps: onClick shows a confirmation dialog tagged with request code 44 or 43, and
 * onPositiveButtonClicked acts on that code. The update check runs getLatestAppVersionInfo on a
 * worker thread behind a progress dialog and returns to the main thread through runOnUiThread to
 * show a toast or a download dialog. Cache size is measured by getFolderSize over three folders
 * and formatted by getCountCache.
 */
package com.torlanex.android.qiujieda.view.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.DownloadAppDialogFragment;
import com.torlanex.android.qiujieda.component.camera.FileUtil;
import com.torlanex.android.qiujieda.model.AppUpdateInfo;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseSingle;
import com.torlanex.android.qiujieda.utils.DataCleanManager;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.login.ChangePasswordActivity;
import com.lm.android.librarys.styled_dialogs_library.ISimpleDialogListener;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Acts as its own click listener and as the listener for the confirmation dialogs it builds, so
 * both kinds of callback below are reached through this instance.
 */
public class SettingActivity extends VolleyBaseFragmentActivity implements
        View.OnClickListener, ISimpleDialogListener {

    private ImageButton btn_back;
    private Button btn_change_pwd, btn_logout, btn_evalute_friends, btn_share, me_about_us;
    private TextView btn_clean_cache, btn_checkupdate;
    private TextView setting_count_cache, setting_btn_checkupdate_version;
    /**
     * Last measured total in megabytes, written by getCountCache each time it succeeds and rounded
     * to two decimals when fractional.
     */
    private double cacheSize;
    /**
     * Pinned to Locale.US so the decimal separator is always a dot, which Double.parseDouble in
     * getCountCache needs; a comma locale would produce text like 1,50 that fails to parse.
     */
    private DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Created anew for each update check in onClick and dismissed by getLatestAppVersionInfo when
     * the request ends or fails.
     */
    private ProgressDialog checkupdateDialog;

    private ToggleButton notification_switcher, use_system_camera_switcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        btn_back = (ImageButton) findViewById(R.id.setting_btn_back);
        btn_share = (Button) findViewById(R.id.setting_btn_share);
        btn_change_pwd = (Button) findViewById(R.id.setting_btn_change_pwd);
        notification_switcher = (ToggleButton) findViewById(R.id.setting_slide_switcher);
        use_system_camera_switcher = (ToggleButton) findViewById(R.id.use_system_camera_switcher);

        btn_clean_cache = (TextView) findViewById(R.id.setting_btn_clean_cache);
        btn_evalute_friends = (Button) findViewById(R.id.setting_btn_evalute);
        btn_logout = (Button) findViewById(R.id.setting_btn_logout);
        setting_count_cache = (TextView) findViewById(R.id.setting_count_cache);
        // Measured on the main thread when the screen opens; the label gets null text if any
        // folder could not be measured.
        setting_count_cache.setText(getCountCache());

        btn_checkupdate = (TextView) findViewById(R.id.setting_btn_checkupdate);
        setting_btn_checkupdate_version = (TextView)findViewById(R.id.setting_btn_checkupdate_version);
        // The current version shown is the literal 2.4.4, not read from the package, and the same
        // literal is compared just below.
        setting_btn_checkupdate_version.setText(getString(R.string.current_version_info)+"2.4.4");
        // A newer version name stored by an earlier run of getLatestAppVersionInfo; when it
        // differs from 2.4.4 (case ignored) the button and label switch to the update wording, and
        // null means no newer version has been recorded.
        String new_version = application.getUpdateVersionInfo();
        if(new_version!=null && !new_version.equalsIgnoreCase("2.4.4")){
            btn_checkupdate.setText(R.string.update_app);
            setting_btn_checkupdate_version.setText(getString(R.string.new_version_info)+new_version);
        }

        me_about_us = (Button) findViewById(R.id.me_about_us);
        btn_back.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_change_pwd.setOnClickListener(this);
        btn_clean_cache.setOnClickListener(this);
        btn_evalute_friends.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_checkupdate.setOnClickListener(this);
        me_about_us.setOnClickListener(this);
        // The saved value sets the switch before its listener is attached, so setting the initial
        // state cannot write back to the preference; only later user taps do.
        if (application.getNotificationStatus()) {
            notification_switcher.setToggleOn();
        } else {
            notification_switcher.setToggleOff();
        }
        notification_switcher.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    application.setNotificationStatus(true);
                } else {
                    application.setNotificationStatus(false);
                }
            }
        });

        // Same pattern for the system-camera preference: initial state first, then a listener that
        // writes each change back.
        if (application.useSystemCamera()) {
            use_system_camera_switcher.setToggleOn();
        } else {
            use_system_camera_switcher.setToggleOff();
        }
        use_system_camera_switcher.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    application.setUseSystemCamera(true);
                } else {
                    application.setUseSystemCamera(false);
                }
            }
        });

    }

    // 取得文件夹大小
    public static double getFolderSize(java.io.File file) throws Exception {
        // Returns megabytes. A subfolder's result comes back in megabytes, so it is multiplied by
        // 1048576 to add it as bytes alongside plain file lengths before the single division at
        // the end. Example: a 524288-byte file plus a subfolder holding 1048576 bytes gives 524288
        // + 1.0 * 1048576 = 1572864 bytes, returned as 1.5. An empty folder returns 0.
        double size = 0;
        // listFiles returns null when the path is not a readable directory; the exception that
        // follows ends the scan and propagates to getCountCache, which catches it.
        java.io.File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]) * 1048576;

            } else {
                size = size + fileList[i].length();

            }
        }
        return size / 1048576;
    }

    @Override
    protected void onResume() {
        // Analytics page timing: onPageStart here and onPageEnd in onPause bracket the visible
        // period under the class's simple name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_btn_checkupdate:
                // The worker thread below dismisses this dialog, so the field has to be assigned
                // before the thread starts.
                checkupdateDialog = new ProgressDialog(activity);
                checkupdateDialog.setMessage(getString(R.string.checking_update));
                checkupdateDialog.show();
                // Network I/O runs off the main thread; getLatestAppVersionInfo posts its visible
                // results back through runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        getLatestAppVersionInfo();

                    }
                }.start();
                break;
            case R.id.setting_btn_back:
                finish();
                break;
            case R.id.setting_btn_share:
                Intent share = new Intent(activity, ShareSettingActivity.class);
                startActivity(share);
                break;
            case R.id.setting_btn_change_pwd:
                Intent changepwd = new Intent(activity, ChangePasswordActivity.class);
                startActivity(changepwd);
                break;
            case R.id.setting_btn_clean_cache:
                // Only asks for confirmation; request code 44 makes onPositiveButtonClicked do the
                // actual cleaning.
                SimpleDialogFragment.createBuilder(
                        activity,
                        getSupportFragmentManager())
                        .setTitle(R.string.sure_clean_cache)
                        .setMessage(R.string.sure_clean_cache_text)
                        .setPositiveButtonText(R.string.ok)
                        .setNegativeButtonText(R.string.cancel)
                        .setRequestCode(44)
                        .show();

                break;

            case R.id.setting_btn_evalute:
                // Opens the app's listing in whichever app handles market links; if none does,
                // startActivity throws and a toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent evalute = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(evalute);
                } catch (Exception e) {
                    Utils.showToast(activity, R.string.no_app_market);
                }

                break;
            case R.id.me_about_us:
                final Intent aboutus = new Intent(activity, AboutUsActivity.class);
                startActivity(aboutus);
                break;
            case R.id.setting_btn_logout:
                // Request code 43 routes the confirmed logout to onPositiveButtonClicked.
                SimpleDialogFragment.createBuilder(
                        activity,
                        getSupportFragmentManager())
                        .setTitle(R.string.logout)
                        .setMessage(R.string.logout_message)
                        .setPositiveButtonText(R.string.ok)
                        .setNegativeButtonText(R.string.cancel)
                        .setRequestCode(43)
                        .show();

                break;

        }
    }

    class LogoutInfo {
        String usertoken;
    }


    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Deletes the app's internal and external caches and files plus the three folders that
        // getCountCache measures, then measures again so the label shows the new size.
        if (requestCode == 44) {
            DataCleanManager.cleanInternalCache(activity);
            DataCleanManager.cleanFiles(activity);
            DataCleanManager.cleanExternalCache(activity);
            DataCleanManager.deleteFilesByDirectory(new File(FileUtil.initQuestionPath()));
            DataCleanManager.deleteFilesByDirectory(new File(FileUtil.initUILPath()));
            DataCleanManager.deleteFilesByDirectory(new File(FileUtil.initVoiceRecordPath()));
            setting_count_cache.setText(getCountCache());
        } else if (requestCode == 43) {
            // Guide flags are read before clearSharedPreferences wipes them. A guide already
            // dismissed (its show getter returns false) is marked here so it is written back as
            // false after the wipe and does not reappear.
            boolean clearMyQuestionShowZanGuide = false;
            if (!application.showQuestionDetailsGuide()) {
                clearMyQuestionShowZanGuide = true;
            }

            boolean clearShowCameraGuide = false;
            if (!application.showCameraGuide()) {
                clearShowCameraGuide = true;
            }
            boolean clearShowCropGuide = false;
            if (!application.showCropGuide()) {
                clearShowCropGuide = true;
            }
            boolean clearShowSearchQuestionGuide = false;
            if (!application.showSearchQuestionGuides()) {
                clearShowSearchQuestionGuide = true;
            }
            boolean clearShowHomeGuide = false;
            if (!application.showHomeGuide()) {
                clearShowHomeGuide = true;
            }

            boolean clearShowQuestionSymbolGuide = false;
            if (!application.showQuestionSymbolGuide()) {
                clearShowQuestionSymbolGuide = true;
            }

            // Everything is cleared in one call, which is why the guide flags had to be captured
            // above; the question and avatar folders are deleted as well.
            DataCleanManager.clearSharedPreferences(activity);
            DataCleanManager.deleteFilesByDirectory(new File(
                    FileUtil.initQuestionPath()));
            DataCleanManager.deleteFilesByDirectory(new File(
                    FileUtil.initAvatarPath()));
            // After the wipe, fixed values are written: the my-question list is marked for
            // refresh, the user guide is hidden, and first launch is turned off. Each captured
            // guide flag is then written back with false.
            application.setMyQuestionNeedRefresh(true);
            application.setShowUserGuide(false);
            if (clearMyQuestionShowZanGuide) {
                application.setShowQuestionDetailsGuide(false);
            }
            if (clearShowCameraGuide) {
                application.setShowCameraGuide(false);
            }
            if (clearShowCropGuide) {
                application.setShowCropGuide(false);
            }
            if (clearShowSearchQuestionGuide) {
                application.hideSearchQuestionGuides(false);
            }
            if (clearShowHomeGuide) {
                application.setShowHomeGuide(false);
            }
            if (clearShowQuestionSymbolGuide) {
                application.setShowQuestionSymbolGuide(false);
            }
            application.setFirstLaunch(false);
            Utils.UBCEnvironment(activity, application.getDeviceId_2(), application.getUserToken(), application.getUserNameAndPasswd().get("username"));
            // Opens the logged-out screen and finishes this one, so pressing back does not return
            // to settings.
            Intent intent = new Intent(activity, UnLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Base-class request hooks; nothing in this class uses them, so they are left empty.
     */
    @Override
    public void response(String payload, int requestCode) {

    }

    @Override
    public void repeatRequest(int requestCode) {

    }

    @Override
    public void beforeLogin() {

    }

    /**
     * Sums the megabytes of the question, UIL and voice-record folders. A whole number prints
     * without decimals, so 5.0 gives 5M. Otherwise the value is rounded to two places through df
     * and parsed back, so 3.14159 gives 3.14M and 2.50 gives 2.5M because the double drops the
     * trailing zero. On any exception it logs and returns null, and cacheSize keeps its previous
     * value.
     */
    public String getCountCache() {
        String cache = null;
        try {
            cacheSize = getFolderSize(new File(FileUtil.initQuestionPath()))
                    + getFolderSize(new File(FileUtil.initUILPath()))
                    + getFolderSize(new File(FileUtil.initVoiceRecordPath()));
            if (cacheSize == Double.valueOf(cacheSize).intValue()) {
                cache = "" + Double.valueOf(cacheSize).intValue() + "M";
            } else {
                cacheSize = Double.parseDouble(df.format(cacheSize));
                cache = "" + cacheSize + "M";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cache;
    }

    /**
     * Runs on the worker thread started in onClick. It fetches a JSON document, parses it as
     * NewNetResponseSingle<AppUpdateInfo> and compares the installed versionCode with the
     * payload's; only a strictly greater remote code opens the download dialog. Any I/O or parse
     * error reaches the outer catch, which dismisses the progress dialog and shows the
     * already-latest toast.
     */
    private void getLatestAppVersionInfo() {
        try {
            URL url = new URL("https://updates.example/android_update/update.json");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting times out after 5 seconds and reading after 10, so a stalled server ends
            // in the catch below instead of leaving the progress dialog up.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            InputStream inputStream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // Lines are joined without separators; the JSON parse does not depend on the newlines.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String response = buffer.toString();
            // Dismissed as soon as the body has been read; if the body is empty, nothing else is
            // shown.
            checkupdateDialog.dismiss();
            if (!StringUtils.isEmpty(response)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds an
                // AppUpdateInfo for the payload instead of a map.
                Type type = new TypeToken<NewNetResponseSingle<AppUpdateInfo>>() {
                }.getType();
                NewNetResponseSingle<AppUpdateInfo> appInfo = gson.fromJson(response, type);
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
                    int versionCode = pinfo.versionCode;
                    if(versionCode < appInfo.getPayload().versionCode){
                        // Stored so that onCreate shows the update wording the next time this
                        // screen opens.
                        application.setUpdateVersionInfo(appInfo.getPayload().versionName);
                        final DownloadAppDialogFragment update = new DownloadAppDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("url", appInfo.getPayload().downloadUrl);
                        args.putString("md5", appInfo.getPayload().md5);
                        args.putString("current", pinfo.versionName);
                        args.putString("new", appInfo.getPayload().versionName);
                        args.putString("date", appInfo.getPayload().releaseDate);
                        // Each note is followed by a newline, so notes a and b become "a\nb\n"; an
                        // empty list gives an empty string.
                        String releaseNotes = "";
                        for(int i = 0;i < appInfo.getPayload().releaseNotes.size();i ++){
                            releaseNotes += appInfo.getPayload().releaseNotes.get(i) +"\n";
                        }
                        args.putString("notes",releaseNotes);
                        update.setArguments(args);
                        // Fragment transactions must run on the main thread;
                        // commitAllowingStateLoss avoids an exception if the activity saved its
                        // state while the request was running.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getSupportFragmentManager().beginTransaction().add(update, "get new app version").commitAllowingStateLoss();
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showToast(activity,R.string.already_latest_version);
                            }
                        });

                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // If the app's own package cannot be found, the same already-latest toast is
                    // shown.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showToast(activity, R.string.already_latest_version);
                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissed here as well, because the exception may happen before the
                    // dismissal that follows reading the body.
                    checkupdateDialog.dismiss();
                    Utils.showToast(activity, R.string.already_latest_version);
                }
            });

        }
    }
}
