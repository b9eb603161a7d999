/*
 * Runs once per process start to prepare storage folders, remove stored skin files, set up
 * networking, copy bundled assets and configure the shared image loader. After startup it serves
 * every screen as a settings store. Most accessors read or write one key in the "qjd_preference"
 * SharedPreferences file, and writes go through apply(), which commits them asynchronously. A few
 * values (grade and subject to ask, filter flag, guide-shown flags, server time offset, download
 * id, feedback list) live only in fields, so they reset whenever the process restarts.
 * clearAppInfo wipes the preferences but writes back the login state and guide progress, and
 * patchOpt uses it before it installs a verified hot patch.
 */
package com.torlanex.android.qiujieda;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alipay.euler.andfix.patch.PatchManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.component.camera.FileUtil;
import com.torlanex.android.qiujieda.model.PatchItem;
import com.torlanex.android.qiujieda.model.newmodel.CustomerInfoItem;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.utils.DataCleanManager;
import com.torlanex.android.qiujieda.utils.FileUtils;
import com.torlanex.android.qiujieda.utils.MD5Util;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QiuJieDaApp extends Application {

    /**
     * Held only in memory and backs hasFilterStatus/setHasFilter, so it is false again after every
     * process restart.
     */
    private boolean status = false;
    /**
     * Lazily filled by getDeviceId_2; stays null until the first call, and later calls return it
     * without touching preferences.
     */
    private String deviceId = null;
    /**
     * Only feedBackMessageList gets an initial value (""); toAskGrade and toAskSubject start as
     * null.
     */
    private String toAskGrade, toAskSubject, feedBackMessageList = "";
    /**
     * In-memory flags, separate from the persisted show_crop_guide_v2 / show_camera_guide_v2 keys
     * read by showCropGuide and showCameraGuide.
     */
    private boolean showCropGuide = false, showCameraGuide = false;
    /**
     * Assigned only by patchOpt, and only after the installed version code matches the patch
     * description.
     */
    private PatchManager mPatchManager;
    /**
     * Memory only, so it is 0 until setServerTimeDiff is called in this process.
     */
    private long serverTimeDiff;
    private long downloadId;

    /**
     * Startup order: folders and skin cleanup first, then networking, then asset copies, and the
     * image loader last. All of it runs synchronously on the main thread before any activity is
     * created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY");
        // Creates the avatar folder only when it is missing, so repeated starts leave an existing
        // folder and its files alone.
        if (!FileUtils.isFolderExist(FileUtil.initAvatarPath())) {
            FileUtils.makeFolders(FileUtil.initAvatarPath());
        }

        // 清除皮肤
        if (deleteOldSkins()) {
            // The flag defaults to true, so the first start that finds no stored key deletes the
            // skin folder and then stores false, which makes this branch run once per preferences
            // file.
            FileUtils.deleteFile(FileUtil.initSkinPath());
            setDeleteOldSkins(false);
        }
        if (isFirstLaunch()) {
            // This class never stores false for the first-launch key itself (clearAppInfo only
            // writes back the old value), so the skin folder is deleted on each start until some
            // caller records that the first launch is over.
            FileUtils.deleteFile(FileUtil.initSkinPath());
        }

        init();
        // Both copies do nothing once their target file exists, so only the first start after
        // install, or after the file is removed, pays the copy cost.
        copySchoolDB();
        copyIcon();

        File cacheDir = new File(FileUtil.initUILPath());
        // 100 * 1024 * 1024 = 104,857,600 bytes, passed to diskCacheSize.
        int maxDiskCache = 100 * 1024 * 1024;
        // 2 * 1024 * 1024 = 2,097,152 bytes, used both as the LRU capacity and as memoryCacheSize
        // so the two limits agree.
        int cacheMemory = 1024 * 1024 * 2;

        // Loading and empty-URI states share one placeholder, while a failed load gets its own
        // image; results are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_daily)
                .showImageForEmptyUri(R.drawable.placeholder_daily)
                .showImageOnFail(R.drawable.image_load_failed)
                .cacheInMemory(true).cacheOnDisk(true).build();

        // denyCacheImageMultipleSizesInMemory keeps only one decoded size per image URI in the
        // memory cache, and disk entries are stored under the folder from FileUtil.initUILPath.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(cacheMemory))
                .memoryCacheSize(cacheMemory).diskCacheSize(maxDiskCache)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(options).build();
        // Configures the process-wide ImageLoader singleton once here, so every screen that
        // displays images shares these caches and default options.
        ImageLoader.getInstance().init(config);
    }

    private void init() {
        RequestManager.init(this);
    }

    /**
     * Applies a hot patch described by JSON under "patch_info". It returns early when that string
     * is empty, when the installed versionCode differs from the patch's (e.g. installed 30, patch
     * for 29), or when the package lookup fails. A file whose MD5 mismatches is deleted; a
     * matching file triggers clearAppInfo and is then added to the manager.
     */
    private void patchOpt() {
        String patch_info = getPatchInfo();
        if (StringUtils.isEmpty(patch_info))
            return;
        // Expects JSON with at least versionCode, fileName and md5, which are the only PatchItem
        // fields read below.
        PatchItem patchItem = new Gson().fromJson(patch_info, PatchItem.class);
        try {
            // Only versionCode is used from the package info; the GET_CONFIGURATIONS flag has no
            // effect on that field.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            int versionCode = pinfo.versionCode;
            if (versionCode != patchItem.versionCode)
                return;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        mPatchManager = new PatchManager(this);
        mPatchManager.init("2.4.4");
        // Loads patches the manager already holds before a new file is considered, so an earlier
        // patch is applied even when no new file exists.
        mPatchManager.loadPatch();

        try {
            // The patch file is looked up by name inside the folder from FileUtil.initPatchPath;
            // when it is absent nothing is deleted or added.
            String patchFilePath = FileUtil.initPatchPath() + "/" + patchItem.fileName;
            if (FileUtils.isFileExist(patchFilePath)) {
                // The comparison below ignores case, so an upper- or lower-case hex digest in the
                // JSON matches either form returned here.
                String md5 = MD5Util.getFileMD5String(new File(patchFilePath));
                // 若补丁文件md5不匹配, 则删除
                if (!patchItem.md5.equalsIgnoreCase(md5)) {
                    FileUtils.deleteFile(patchFilePath);
                } else {
                    // The preference reset happens before addPatch, so stored settings are cleared
                    // while the user's token, profile and guide progress are written back.
                    clearAppInfo();
                    mPatchManager.addPatch(patchFilePath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Snapshots the values to keep, calls DataCleanManager.clearSharedPreferences, then writes
     * them back. Each guide getter defaults to true, so a "clear" boolean is true only when that
     * guide was already dismissed (stored false). Only those guides are rewritten as false, and
     * unseen guides fall back to their true default. Example: camera guide dismissed, home guide
     * unseen, so show_camera_guide_v2 is rewritten false and home_show_btn_ask_guide stays absent.
     * Anything the clear call removes that is not listed here is lost.
     */
    public void clearAppInfo() {
        boolean clearMyQuestionShowZanGuide = !showQuestionDetailsGuide();
        boolean clearShowCameraGuide = !showCameraGuide();
        boolean clearShowCropGuide = !showCropGuide();
        boolean clearShowSearchQuestionGuide = !showSearchQuestionGuides();
        boolean clearShowHomeGuide = !showHomeGuide();
        boolean clearShowQuestionSymbolGuide = !showQuestionSymbolGuide();
        boolean showUserGuide = showUserGuide();
        boolean mFirstLaunch = isFirstLaunch();
        // Every value must be read before the clear call below; reading afterwards would return
        // only defaults.
        String userToken = getUserToken();
        CustomerInfoItem userInfo = getUserInfo();
        DataCleanManager.clearSharedPreferences(this);
        setUserToken(userToken);
        // A null profile writes null, which removes the userInfo key instead of storing text.
        setUserInfo(userInfo);
        // The user-guide and first-launch flags are written back unconditionally, keeping whatever
        // value they had, including the default true.
        setShowUserGuide(showUserGuide);
        if (clearMyQuestionShowZanGuide)
            setShowQuestionDetailsGuide(false);
        if (clearShowCameraGuide)
            setShowCameraGuide(false);
        if (clearShowCropGuide)
            setShowCropGuide(false);
        if (clearShowSearchQuestionGuide)
            hideSearchQuestionGuides(false);
        if (clearShowHomeGuide)
            setShowHomeGuide(false);
        if (clearShowQuestionSymbolGuide)
            setShowQuestionSymbolGuide(false);
        setFirstLaunch(mFirstLaunch);
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean getNotificationStatus() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("notification_status", true);
        return status;
    }

    public void setNotificationStatus(boolean status) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("notification_status", status);
        ed.apply();
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean getSupportFlashStatus() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("support_flash", true);
        return status;
    }

    public void setSupportFlashStatus(boolean status) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("support_flash", status);
        ed.apply();
    }

    /**
     * Defaults to false; together with hasUnreadSysMsg it drives meShouldShowRedPoint.
     */
    public boolean hasUnreadFeedback() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("unread_feed_back", false);
        return status;
    }

    public void setUnreadFeedback(boolean status) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("unread_feed_back", status);
        ed.apply();
    }

    /**
     * Returns 0 when no time was ever stored.
     */
    public long getSystemMessageTime() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        long status = sharedPreferences.getLong("system_message_time", 0);
        return status;
    }

    public void setSystemMessageTime(long time) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putLong("system_message_time", time);
        ed.apply();
    }

    public boolean hasUnreadSysMsg() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("unread_system_message", false);
        return status;
    }

    public void setUnreadSysMsg(boolean status) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("unread_system_message", status);
        ed.apply();
    }

    /**
     * True when either unread flag is set; both default to false.
     */
    public boolean meShouldShowRedPoint() {
        return hasUnreadFeedback() || hasUnreadSysMsg();
    }

    /**
     * Defaults to true. Only this exact key string is read or written, so a key with any other
     * suffix has no effect here.
     */
    public boolean showUserGuide() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("user_guide_v2.4.4", true);
        return status;
    }

    public void setShowUserGuide(boolean status) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("user_guide_v2.4.4", status);
        ed.apply();
    }

    /**
     * 将assets中的数据库文件copy到应用的数据库目录(getDatabasePath)下面
     */
    private void copySchoolDB() {

        // Any failure in the block below is only logged, and startup continues without the
        // database.
        try {
            File dbFile = getDatabasePath("school.db");
            String dbFileName = dbFile.getPath();

            // The databases folder may not exist before the app first opens a database, so it is
            // created with any missing parents.
            File dir = dbFile.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            if (dbFile.exists()) {
                // An existing file is never overwritten, so a changed school.db in assets reaches
                // the device only after the old file is gone.
                return;
            } else {

                InputStream is = this.getAssets().open("school.db");
                // Copies into a ".tmp" file and renames it at the end, so a copy interrupted by an
                // exception never appears under the real name and the next start tries again.
                File tmpFile = new File(dbFileName + ".tmp");
                FileOutputStream fos = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[4096];
                int count = 0;
                while (true) {
                    count = is.read(buffer);
                    // read returns -1 at end of stream; treating 0 as an end as well stops the
                    // loop in both cases.
                    if (count <= 0) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
                tmpFile.renameTo(dbFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The grade and subject are shared between screens through the Application object and are kept
     * only in memory.
     */
    public String getToAskGrade() {
        return toAskGrade;
    }

    public void setToAskGrade(String toAskGrade) {
        this.toAskGrade = toAskGrade;
    }

    public String getToAskSubject() {
        return toAskSubject;
    }

    public void setToAskSubject(String toAskSubject) {
        this.toAskSubject = toAskSubject;
    }

    /**
     * The returned map always contains both keys; each value is null when nothing was stored.
     */
    public Map<String, String> getUserNameAndPasswd() {
        SharedPreferences sharedPreference = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        String userName = sharedPreference.getString("username", null);
        String password = sharedPreference.getString("password", null);
        Map<String, String> user = new HashMap<>();
        user.put("username", userName);
        user.put("password", password);
        return user;
    }

    public void setUserNameAndPasswd(String userName, String passwd) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("username", userName);
        ed.putString("password", passwd);
        ed.apply();
    }

    /**
     * Returns null until setUserToken has stored a token.
     */
    public String getUserToken() {
        SharedPreferences sharedPreference = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        String userToken = sharedPreference.getString("userToken", null);
        return userToken;
    }

    public void setUserToken(String token) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("userToken", token);
        ed.apply();
    }

    /**
     * Gson returns null for a null string, so this yields null when no profile was stored.
     */
    public CustomerInfoItem getUserInfo() {
        CustomerInfoItem userInfo;
        SharedPreferences sharedPreference = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        String dataStr = sharedPreference.getString("userInfo_v2.4", null);
        Gson gson = new Gson();
        userInfo = gson.fromJson(dataStr, new TypeToken<CustomerInfoItem>() {
        }.getType());
        return userInfo;
    }

    public void setUserInfo(CustomerInfoItem userInfo) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        // A non-null profile is stored as Gson JSON under "userInfo_v2.4", the same key
        // getUserInfo parses.
        if (userInfo != null) {
            Gson gson = new Gson();
            String dataStr = gson.toJson(userInfo);
            ed.putString("userInfo_v2.4", dataStr);
        } else {
            ed.putString("userInfo_v2.4", null);
        }
        ed.apply();
    }

    /**
     * Defaults to 2 when there is no profile or its school type is empty; otherwise the string is
     * parsed, e.g. "3" gives 3. A non-numeric value throws NumberFormatException.
     */
    public int getUserGradeType() {
        CustomerInfoItem info = getUserInfo();
        int gradeType = 2;
        if (info != null) {
            if (!StringUtils.isEmpty(info.getSchoolType())) {
                gradeType = Integer.parseInt(info.getSchoolType());
            }
        }
        return gradeType;
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public boolean getUserInfoUpdateStatus() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("user_info_update_success", false);
        return status;
    }

    public void setUserInfoUpdateStatus(boolean status) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("user_info_update_success", status);
        ed.apply();
    }

    public boolean hasFilterStatus() {
        return status;
    }

    public void setHasFilter(boolean status) {
        this.status = status;
    }

    /**
     * Defaults to false until setHasUploadChannel(true) is stored.
     */
    public boolean hasUploadChannel() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("has_upload_channel", false);
        return status;
    }

    public void setHasUploadChannel(boolean status) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("has_upload_channel", status);
        ed.apply();
    }

    /**
     * The key is the model name plus "time", e.g. "daily" reads "dailytime", and the value
     * defaults to 0.
     */
    public long getLastClickTime(String modelName) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        long time = sharedPreferences.getLong(modelName + "time", 0);
        return time;
    }

    public void setLastClickTime(String modelName, long time) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putLong(modelName + "time", time);
        ed.apply();
    }

    /**
     * The model name itself is the key. It defaults to false only for "weiwotuijian" (any case)
     * and to true for every other name, so a name with no stored value shows the red point.
     */
    public boolean dailyShowRedPoint(String modelName) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        return modelName.equalsIgnoreCase("weiwotuijian") ? sharedPreferences.getBoolean(modelName, false) : sharedPreferences.getBoolean(modelName, true);
    }

    public void setDailyShowRedPoint(String modelName, boolean show) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean(modelName, show);
        ed.apply();

    }

    /**
     * Checks entries 1, 2, 3, 4 and 6 of Utils.DAILY_RED_POINT and returns true if any of them
     * would show a red point. Entries 0 and 5 are not consulted, and the array needs at least
     * seven entries or this throws.
     */
    public boolean findShouldShowRedPoint() {
        boolean ixx = dailyShowRedPoint(Utils.DAILY_RED_POINT[1]);
        boolean zqzb = dailyShowRedPoint(Utils.DAILY_RED_POINT[2]);
        boolean mwzj = dailyShowRedPoint(Utils.DAILY_RED_POINT[3]);
        boolean xzys = dailyShowRedPoint(Utils.DAILY_RED_POINT[4]);
        boolean wwtj = dailyShowRedPoint(Utils.DAILY_RED_POINT[6]);
        return ixx || zqzb || wwtj || mwzj || xzys;
    }

    /**
     * Returns the raw stored string, or null; its format is whatever the caller of setSizes wrote.
     */
    public String getSizes() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        return sharedPreferences.getString("screen_and_camera_sizes_v2", null);
    }

    public void setSizes(String sizes) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("screen_and_camera_sizes_v2", sizes);
        ed.apply();
    }

    /**
     * Defaults to false, so a refresh happens only after someone stores true.
     */
    public boolean myQuestionNeedRefresh() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        return sharedPreferences.getBoolean("my_question_need_to_refresh", false);
    }

    public void setMyQuestionNeedRefresh(boolean need) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("my_question_need_to_refresh", need);
        ed.apply();
    }

    /**
     * Returns null until an id has been stored.
     */
    public String getFeedbackConversationId() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        return sharedPreferences.getString("feedback_conversation_id", null);
    }

    public void setFeedbackConversationId(String id) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("feedback_conversation_id", id);
        ed.apply();
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isMainActivityRunning() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        return sharedPreferences.getBoolean("main_activity_running", true);
    }

    public void setIsMainActivityRunning(boolean running) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("main_activity_running", running);
        ed.apply();
    }

    /**
     * Persisted flag defaulting to true; it is unrelated to the in-memory hasShowCameraGuide
     * field.
     */
    public boolean showCameraGuide() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        return sharedPreferences.getBoolean("show_camera_guide_v2", true);
    }

    public void setShowCameraGuide(boolean show) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("show_camera_guide_v2", show);
        ed.apply();
    }

    /**
     * Persisted flag defaulting to true; it is unrelated to the in-memory hasShowCropGuide field.
     */
    public boolean showCropGuide() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        return sharedPreferences.getBoolean("show_crop_guide_v2", true);
    }

    public void setShowCropGuide(boolean show) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("show_crop_guide_v2", show);
        ed.apply();
    }

    /**
     * Stores its argument directly as the "show" flag, so passing false hides the guide and
     * passing true shows it again.
     */
    public void hideSearchQuestionGuides(boolean status) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("show_search_question_guide", status);
        ed.apply();
    }

    /**
     * Defaults to true, i.e. the guide shows until hideSearchQuestionGuides(false) is stored.
     */
    public boolean showSearchQuestionGuides() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean is_i_know = sharedPreferences.getBoolean("show_search_question_guide", true);
        return is_i_know;
    }

    /**
     * Memory only; starts as "" and resets on every process restart.
     */
    public String getFeedBackMessageList() {
        return feedBackMessageList;
    }

    public void setFeedBackMessageList(String feedBackMessageList) {
        this.feedBackMessageList = feedBackMessageList;
    }

    /**
     * Returns null until setUpdateVersionInfo has stored a value.
     */
    public String getUpdateVersionInfo() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        return sharedPreferences.getString("update_version_info", null);
    }

    public void setUpdateVersionInfo(String info) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("update_version_info", info);
        ed.apply();
    }

    public void setLaunchBgUrl(String url) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("launch_img_url", url);
        ed.apply();
    }

    /**
     * Returns null until setLaunchBgUrl has stored a URL.
     */
    public String getLaunchBgUrl() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        return sharedPreferences.getString("launch_img_url", null);
    }

    /**
     * 将assets中的图标文件copy到外部存储的qiujieda/目录下面
     */
    private void copyIcon() {
        // Failures, including missing external storage access, are only logged.
        try {
            // The icon goes to a fixed "qiujieda" folder on external storage.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/qiujieda/icon.png");
            File dir = new File(file.getParent());
            if (!dir.exists()) {
                // mkdir creates only the last folder level, which is enough because its parent is
                // the external storage root.
                dir.mkdir();
            }

            // An existing icon is kept, and unlike copySchoolDB the copy below writes straight to
            // the final name.
            if (file.exists()) {
                return;
            } else {
                InputStream is = this.getAssets().open("icon.png");
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int count = 0;
                while (true) {
                    count = is.read(buffer);
                    if (count <= 0) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取设备唯一ID: 依次尝试缓存值、IMEI、MAC地址, 最后组合生成UUID
    public String getDeviceId_2() {
        // Tries, in order, the in-memory cache, the stored "deviceUUID" value, the telephony
        // device id, the Wi-Fi MAC address, and finally a UUID built from hashes. Once the stored
        // value is usable it is returned without any telephony or Wi-Fi calls.
        if (StringUtils.isEmpty(deviceId)) {
            SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
            deviceId = sharedPreferences.getString("deviceUUID", null);
            // A stored value that is empty or matches notDeviceId is recomputed instead of being
            // trusted.
            if (StringUtils.isEmpty(deviceId) || notDeviceId(deviceId)) {
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
                if (StringUtils.isEmpty(deviceId) || notDeviceId(deviceId)) {
                    WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
                    // A missing Wi-Fi manager or connection info leaves the value from telephony
                    // in place, which the next check then rejects if it is empty or matches
                    // notDeviceId.
                    WifiInfo info = wifiMgr == null ? null : wifiMgr.getConnectionInfo();
                    if (info != null)
                        deviceId = info.getMacAddress();
                }
                if (StringUtils.isEmpty(deviceId) || notDeviceId(deviceId)) {
                    // 由IMEI、SIM序列号和ANDROID_ID组合生成UUID
                    String tmDevice, tmSerial, androidId;
                    // Concatenating with "" turns a null result into the text "null", so each part
                    // still has a hash even when the platform returns nothing.
                    tmDevice = "" + tm.getDeviceId();
                    tmSerial = "" + tm.getSimSerialNumber();
                    androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Most-significant half is the ANDROID_ID hash; the least-significant half
                    // puts the device id hash in the top 32 bits, OR'd with the SIM serial hash.
                    UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                    deviceId = deviceUuid.toString();
                }
                // Whichever source produced the value (IMEI, MAC or UUID) is persisted, so later
                // processes return it straight from preferences.
                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putString("deviceUUID", deviceId);
                ed.apply();
            }
        }
        return deviceId;
    }

    /**
     * Compares case-insensitively against three fixed strings; a match means the value is not used
     * as an id.
     */
    private boolean notDeviceId(String deviceid) {
        return deviceid.equalsIgnoreCase("000000000000000") || deviceid.equalsIgnoreCase("012345678912345") || deviceid.equalsIgnoreCase("123456789012345");
    }

    /**
     * In-memory flag, false at the start of every process.
     */
    public boolean hasShowCropGuide() {
        return showCropGuide;
    }

    public void setHasShowCropGuide(boolean showCropGuide) {
        this.showCropGuide = showCropGuide;
    }

    public boolean hasShowCameraGuide() {
        return showCameraGuide;
    }

    public void setHasShowCameraGuide(boolean showCameraGuide) {
        this.showCameraGuide = showCameraGuide;
    }

    /**
     * MODE_MULTI_PROCESS makes the value read here reflect writes made by another process. The key
     * defaults to true.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean isFirstLaunch() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_MULTI_PROCESS);
        boolean flag = sharedPreferences.getBoolean("app_first_launch_v2.3.2", true);
        return flag;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setFirstLaunch(boolean mFirstLaunch) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_MULTI_PROCESS);
        Editor ed = sharedPreferences.edit();
        ed.putBoolean("app_first_launch_v2.3.2", mFirstLaunch);
        ed.apply();
    }

    /**
     * Defaults to true until setShowHomeGuide(false) is stored.
     */
    public boolean showHomeGuide() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("home_show_btn_ask_guide", true);
        return status;
    }

    public void setShowHomeGuide(boolean show) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("home_show_btn_ask_guide", show);
        ed.apply();
    }

    /**
     * Defaults to true until setShowQuestionDetailsGuide(false) is stored.
     */
    public boolean showQuestionDetailsGuide() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("show_my_question_details_guide", true);
        return status;
    }

    public void setShowQuestionDetailsGuide(boolean show) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("show_my_question_details_guide", show);
        ed.apply();
    }

    /**
     * Defaults to true until setShowQuestionSymbolGuide(false) is stored.
     */
    public boolean showQuestionSymbolGuide() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("show_question_symbol_guide", true);
        return status;
    }

    public void setShowQuestionSymbolGuide(boolean show) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("show_question_symbol_guide", show);
        ed.apply();
    }

    /**
     * Returns null until an id has been stored.
     */
    public String getCurrentNotificationId() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        return sharedPreferences.getString("current_notification_id", null);
    }

    public void setCurrentNotificationId(String notificationId) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("current_notification_id", notificationId);
        ed.apply();
    }

    /**
     * Defaults to true; onCreate stores false right after deleting the skin folder.
     */
    public boolean deleteOldSkins() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean flag = sharedPreferences.getBoolean("delete_old_skins_v2.3.2", true);
        return flag;
    }

    public void setDeleteOldSkins(boolean mFirstLaunch) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        ed.putBoolean("delete_old_skins_v2.3.2", mFirstLaunch);
        ed.apply();
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public boolean useSystemCamera() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean flag = sharedPreferences.getBoolean("use_system_camera", false);
        return flag;
    }

    public void setUseSystemCamera(boolean mFirstLaunch) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        ed.putBoolean("use_system_camera", mFirstLaunch);
        ed.apply();
    }

    /**
     * JSON text that patchOpt parses into PatchItem; null or empty makes patchOpt return at once.
     */
    public String getPatchInfo() {
        SharedPreferences sp = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        return sp.getString("patch_info", null);
    }

    public void setPatchInfo(String info) {
        SharedPreferences sp = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString("patch_info", info);
        ed.apply();
    }

    /**
     * Always returns 0 and reads no stored value.
     */
    public int getPatchOrder() {
        return 0;
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public boolean useOpt2ToTakePic() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean flag = sharedPreferences.getBoolean("use_options_2_take_pic", false);
        return flag;
    }

    public void setUseOpt2ToTakePic(boolean use) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        ed.putBoolean("use_options_2_take_pic", use);
        ed.apply();
    }

    /**
     * Memory only; 0 until setServerTimeDiff is called in this process.
     */
    public long getServerTimeDiff() {
        return serverTimeDiff;
    }

    public void setServerTimeDiff(long serverTimeDiff) {
        this.serverTimeDiff = serverTimeDiff;
    }

    /**
     * True when the stored time and the current time fall on the same date string from
     * Utils.millisToDate. With nothing stored the time is 0, whose date never matches today, so
     * the method returns false.
     */
    public boolean hasChouJiang() {
        SharedPreferences sp = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        long time = sp.getLong("chou_jiang_time", 0);
        String dataOld = Utils.millisToDate(time);
        String dataNew = Utils.millisToDate(System.currentTimeMillis());
        return dataOld.equalsIgnoreCase(dataNew);
    }

    /**
     * Stores a millisecond time that hasChouJiang later reduces to a date, so any moment within
     * the day has the same effect.
     */
    public void setHasChouJiang(long time) {
        SharedPreferences sp = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong("chou_jiang_time", time);
        editor.apply();
    }

    /**
     * Same date comparison as hasChouJiang, but on "package_tishi_time": true only when the stored
     * time is on today's date.
     */
    public boolean hasPackageAlreadyTishi() {
        SharedPreferences sp = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        long time = sp.getLong("package_tishi_time", 0);
        String dataOld = Utils.millisToDate(time);
        String dataNew = Utils.millisToDate(System.currentTimeMillis());
        return dataOld.equalsIgnoreCase(dataNew);
    }

    public void setPackageTishiTime(long time) {
        SharedPreferences sp = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putLong("package_tishi_time", time);
        ed.apply();
    }

    /**
     * Memory only; 0 until setDownloadId is called in this process.
     */
    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isRemoveQJDB() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_remove_qjdb", true);
    }

    public void setRemoveQJDB(boolean isRemoveQJDB) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("is_remove_qjdb", isRemoveQJDB);
        ed.apply();
    }
}
