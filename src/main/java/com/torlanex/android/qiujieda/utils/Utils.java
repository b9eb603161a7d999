/*
 * Static helpers shared by the app's screens. Behaviour records are built as model items, turned
 * into JSON with Gson and handed to UBCollectService in an Intent whose type extra is 1 for
 * environment and 2 for an event. The code arrays line up by index with the Chinese string arrays
 * read by gradesZh and subjectsZh, and subjectToZh depends on that alignment. The date helpers all
 * go through one private formatter routine. getNetworkType names the integer classes of
 * getNetworkType2. Every share path ends in share, either after a platform-picking dialog or with
 * a platform given by name.
 */
package com.torlanex.android.qiujieda.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.UBCEnvironmentItem;
import com.torlanex.android.qiujieda.model.UBCEventItem;
import com.torlanex.android.qiujieda.service.UBCollectService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Shared constants and helpers: the codes the server uses for grades and subjects, their Chinese
 * names, dates, toasts, network state and the behaviour records sent to UBCollectService.
 */
public class Utils {

    /** Preference keys of the daily categories' red points; [6] is the "for me" category. */
    public static final String[] DAILY_RED_POINT = {"daily_0", "wydxb", "qjdyyh", "mwzj", "xzys",
            "daily_5", "weiwotuijian"};

    /** Upload modes of UBCollectService: [0] at start, [1] on leaving, [2] first-launch batch. */
    public static final int[] UBCMode = {1, 2, 3};

    /**
     * Fifteen cover colours; favoriteCoverToColor maps cover number n to index n - 1 and falls
     * back to index 0.
     */
    public static final int[] coverColors = {R.color.favorite_cover1, R.color.favorite_cover2,
            R.color.favorite_cover3, R.color.favorite_cover4, R.color.favorite_cover5,
            R.color.favorite_cover6, R.color.favorite_cover7, R.color.favorite_cover8,
            R.color.favorite_cover9, R.color.favorite_cover10, R.color.favorite_cover11,
            R.color.favorite_cover12, R.color.favorite_cover13, R.color.favorite_cover14,
            R.color.favorite_cover15};

    /** Exam types of the paper filters: [0] all, [1] end of stage (sent as juniorend/seniorend),
     * then one per further filter row. */
    public static final String[] examtypelist = {"all", "end", "final", "midterm", "monthly",
            "unit", "mock", "entrance"};

    /** School-level codes: [1] primary, [2] junior, [3] senior. */
    public static final String[] grades = {"all", "primary", "junior", "senior"};

    /** Subject codes by subject id: [1] math … [5] geography, [10] others (id 100). */
    public static final String[] subjects = {"all", "math", "physics", "chemistry", "biology",
            "geography", "chinese", "english", "history", "politics", "others"};

    /** Filter rows of "my questions"; row 0 is "all" in each group. */
    public static final String[] select_status = {"all", "solved", "unsolved"};
    /**
     * Subject filter codes for the question list; unlike subjects, these stop at geography and
     * then jump to others.
     */
    public static final String[] select_subjects = {"all", "math", "physics", "chemistry",
            "biology", "geography", "others"};
    public static final byte[] select_hards = {0, 1, 2, 3, 4, 5};

    /** Grades and subjects a question may be asked in. */
    public static final List<String> gradeContent = Collections.unmodifiableList(
            Arrays.asList("primary", "junior", "senior"));
    /**
     * Its index order matches subjectsZh (0 math … 5 others), which subjectToZh relies on; the
     * unmodifiable wrapper makes add or set throw.
     */
    public static final List<String> subjectContent = Collections.unmodifiableList(
            Arrays.asList("math", "physics", "chemistry", "biology", "geography", "others"));

    /** Subject grids of the search range, by position = subject id - 1. */
    public static final int[] search_range_ps_images = {R.drawable.search_range_math};
    /**
     * Each *_selected array pairs with the plain array before it, index by index, so one position
     * picks both states; primary offers math only, junior five subjects and senior four.
     */
    public static final int[] search_range_ps_images_selected = {R.drawable.search_range_math_selected};
    public static final int[] search_range_js_images = {R.drawable.search_range_math,
            R.drawable.search_range_physics, R.drawable.search_range_chemistry,
            R.drawable.search_range_biology, R.drawable.search_range_geography};
    public static final int[] search_range_js_images_selected = {R.drawable.search_range_math_selected,
            R.drawable.search_range_physics_selected, R.drawable.search_range_chemistry_selected,
            R.drawable.search_range_biology_selected, R.drawable.search_range_geography_selected};
    public static final int[] search_range_hs_images = {R.drawable.search_range_math,
            R.drawable.search_range_physics, R.drawable.search_range_chemistry,
            R.drawable.search_range_biology};
    public static final int[] search_range_hs_images_selected = {R.drawable.search_range_math_selected,
            R.drawable.search_range_physics_selected, R.drawable.search_range_chemistry_selected,
            R.drawable.search_range_biology_selected};

    /** Chinese ordinals 一, 二 … 三十, indexed from 0. */
    public static final String[] numChars = new String[30];

    static {
        // Fills numChars with chineseNumber(1) … chineseNumber(30) once, at class load, so index 0
        // holds 一 and index 29 holds 三十.
        for (int i = 0; i < numChars.length; i++) {
            numChars[i] = chineseNumber(i + 1);
        }
    }

    public enum DBType {
        SchoolDB, qjdDB
    }

    private Utils() {
    }

    // ---- behaviour records ----

    /** Records the device environment (type 1) with UBCollectService. */
    public static void UBCEnvironment(Context context, String deviceId, String token, String user) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The record carries the current time in milliseconds as text, the device model and OS
        // release, the name from getNetworkType and the screen size as width x height in pixels,
        // e.g. "1080x1920".
        UBCEnvironmentItem item = new UBCEnvironmentItem(String.valueOf(System.currentTimeMillis()),
                deviceId, Build.MODEL, Build.VERSION.RELEASE, getNetworkType(context), token, user,
                dm.widthPixels + "x" + dm.heightPixels);
        startCollect(context, 1, token, new Gson().toJson(item));
    }

    /** Records one user event (type 2: 1 touch, 2 back key, 3 push received, 4 push opened). */
    public static void UBCEvent(Context context, String time, String deviceId, String source,
                                int eventType, int x, int y, String view, String token) {
        // The item constructor takes the event type before the source, the reverse of this
        // method's parameter order; the type, x and y are sent as decimal text.
        UBCEventItem item = new UBCEventItem(time, deviceId, String.valueOf(eventType), source,
                String.valueOf(x), String.valueOf(y), view);
        startCollect(context, 2, token, new Gson().toJson(item));
    }

    /**
     * Common path of both record kinds: the JSON goes in the collection extra and the token in
     * usertoken, with type 1 passed by UBCEnvironment and 2 by UBCEvent.
     */
    private static void startCollect(Context context, int type, String token, String collection) {
        Intent intent = new Intent(context, UBCollectService.class);
        intent.putExtra("type", type);
        intent.putExtra("usertoken", token);
        intent.putExtra("collection", collection);
        // Every call is a separate startService with its own Intent, so each record reaches the
        // service on its own.
        context.startService(intent);
    }

    // ---- UI ----

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The int overloads take a string resource id, so a plain number passed here is looked up as a
     * resource, not shown as text.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showToastLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static int getColor(Context context, int colorId) {
        // ContextCompat uses the theme-aware lookup on newer API levels and the older Resources
        // call otherwise.
        return ContextCompat.getColor(context, colorId);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds positive values to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5, where truncation alone would give 4.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** "favorite_cover1_N_81x94" (a book's cover name) → R.color.favorite_coverN. */
    public static int favoriteCoverToColor(String cover) {
        if (cover != null) {
            // For "favorite_cover1_7_81x94" the parts are favorite, cover1, 7 and 81x94, so
            // parts[2] = 7 selects coverColors[6].
            String[] parts = cover.split("_");
            if (parts.length > 2) {
                try {
                    int n = Integer.parseInt(parts[2]);
                    // Numbers outside 1 … 15, a non-numeric third part, fewer than three parts and
                    // a null name all end at the first colour.
                    if (n >= 1 && n <= coverColors.length) {
                        return coverColors[n - 1];
                    }
                } catch (NumberFormatException e) {
                    // not a cover name: first colour
                }
            }
        }
        return coverColors[0];
    }

    // ---- dates ----

    private static String format(String pattern, long millis) {
        // A new SimpleDateFormat on each call, so no formatter instance is shared between threads;
        // the text follows the device's default time zone and locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** yyyy-MM-dd */
    public static String millisToDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** yyyy-MM-dd HH:mm */
    public static String millisToDate4(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /** "今天 HH:mm", "昨天 HH:mm", MM-dd this year, else yyyy-MM-dd. */
    public static String millisToDate5(Context context, long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar yesterday = Calendar.getInstance();
        // yesterday keeps today's clock time moved back one day; Calendar.add rolls the year too,
        // so on 1 January a time from 31 December still matches it.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Today and yesterday are tested before the same-year branch, which would otherwise show
        // them as plain MM-dd.
        if (sameDay(now, then)) {
            return context.getString(R.string.today) + " " + format("HH:mm", millis);
        } else if (sameDay(yesterday, then)) {
            return context.getString(R.string.yestoday) + " " + format("HH:mm", millis);
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return format("MM-dd", millis);
        }
        return format("yyyy-MM-dd", millis);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Year plus day-of-year identify one calendar day; the time of day plays no part.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String millisToDate6(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** The month an error-book issue covers, e.g. "2016年3月". */
    public static String getCTBMonth(long millis) {
        // The unpadded M gives 3 for March rather than 03.
        return format("yyyy年M月", millis);
    }

    // ---- device and app ----

    /** The push device token; the app keeps none of its own, so this is the device id. */
    public static String getDeviceToken(Context context) {
        // The application object must be a QiuJieDaApp, or this cast throws ClassCastException.
        return ((QiuJieDaApp) context.getApplicationContext()).getDeviceId_2();
    }

    /** The application's manifest meta-data value for metaKey, or "" when there is none. */
    public static String getChannelName(Context context, String metaKey) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data values may be typed, so String.valueOf turns a number into its decimal
            // text; a missing key, no meta-data block or an unknown package all yield "".
            if (info.metaData != null && info.metaData.get(metaKey) != null) {
                return String.valueOf(info.metaData.get(metaKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The asset's text (UTF-8), or "" when it can't be read. */
    public static String getFromAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // The whole asset is collected in memory and decoded once at the end, so a multi-byte
            // UTF-8 character split across two 4 KB reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on both the return and the failure path; a failing close is only logged and
            // does not change the returned text.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The device's first IPv4 address that is not loopback, else 127.0.0.1. */
    public static String getIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Interfaces and their addresses are scanned in the order the system lists them; IPv6
            // and loopback addresses are skipped, and a SocketException or no match gives
            // 127.0.0.1.
            while (interfaces != null && interfaces.hasMoreElements()) {
                for (InetAddress address : Collections.list(interfaces.nextElement().getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    /** "wifi", "2g", "3g", "4g", "mobile" (other mobile) or "none". */
    public static String getNetworkType(Context context) {
        // Names map one to one onto getNetworkType2's codes; anything outside 1 … 5, including 0,
        // becomes "none".
        switch (getNetworkType2(context)) {
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            case 5:
                return "mobile";
            default:
                return "none";
        }
    }

    /** 0 none, 1 wifi, 2 2G, 3 3G, 4 4G, 5 other mobile or unknown. */
    public static int getNetworkType2(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network or one not yet connected all count as
        // no network, 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wi-Fi is decided by the network type alone; every other connected network is classed by
        // its mobile subtype below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Subtypes are grouped into 2G, 3G and LTE; any other subtype, unknown included, falls to
        // 5, which getNetworkType reports as "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 5;
        }
    }

    // ---- grade and subject names ----

    /** 0 全部, 1 小学, 2 初中, 3 高中. */
    public static String gradesZh(Context context, int index) {
        // index must lie within R.array.utils_grades_zh or the array access throws; the codes in
        // grades use the same positions.
        return context.getResources().getStringArray(R.array.utils_grades_zh)[index];
    }

    /** 0 数学, 1 物理, 2 化学, 3 生物, 4 地理, 5 其他. */
    public static String subjectsZh(Context context, int index) {
        // Positions follow subjectContent, not subjects: subjects has "all" at 0, so its indexes
        // would not match this array.
        return context.getResources().getStringArray(R.array.utils_subjects_zh)[index];
    }

    /** Chinese name of grade and subject codes, e.g. ("junior", "math") → "初中数学"; an unknown or
     * null code adds nothing. */
    public static String subjectToZh(Context context, String grade, String subject) {
        StringBuilder sb = new StringBuilder();
        // Starts at 1 so the "all" code never adds a name, and matching ignores case: ("Senior",
        // "physics") hits grades[3] and subjectContent[1], giving 高中物理.
        for (int i = 1; i < grades.length; i++) {
            if (grades[i].equalsIgnoreCase(grade)) {
                sb.append(gradesZh(context, i));
            }
        }
        for (int i = 0; i < subjectContent.size(); i++) {
            if (subjectContent.get(i).equalsIgnoreCase(subject)) {
                sb.append(subjectsZh(context, i));
            }
        }
        return sb.toString();
    }

    /** Title of the answer at 0-based position: "解法一", "解法二" … */
    public static String getJieFaStr(Context context, int position) {
        return context.getString(R.string.utils_jiefa, numberArab2CN(position));
    }

    /** Chinese ordinal of a 0-based index: 0 → "一", 9 → "十", 10 → "十一". */
    public static String numberArab2CN(int index) {
        // Indexes 0 … 29 come from the table; others are computed from index + 1, e.g. 30 → 三十一,
        // -1 → chineseNumber(0) = 零 and -5 → "-4".
        return index >= 0 && index < numChars.length ? numChars[index] : chineseNumber(index + 1);
    }

    private static String chineseNumber(int n) {
        String[] digits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        // Below 10 a single character is used; negative numbers come back as ordinary decimal
        // text.
        if (n < 10) {
            return n < 0 ? String.valueOf(n) : digits[n];
        }
        if (n < 100) {
            // The tens digit is dropped when it is 1 and a zero units digit is dropped: 10 → 十, 21
            // → 二十一, 30 → 三十.
            return (n / 10 == 1 ? "" : digits[n / 10]) + "十" + (n % 10 == 0 ? "" : digits[n % 10]);
        }
        // 100 and above stay as Arabic digits, e.g. "100".
        return String.valueOf(n);
    }

    // ---- search text ----

    /** The search input (text, then formulas) joined by LatexProcess. */
    public static String standardizeLatex(String[] parts) {
        return new LatexProcess().process(parts);
    }

    /** As standardizeLatex, without the "@@#@@" marker of the formula parts: the inputtext sent
     * to the server. */
    public static String standardizeLatex2(String[] parts) {
        // Works on a shallow copy, so the caller's array keeps its markers; entry 0, the typed
        // text, passes through unchanged and null entries are skipped.
        String[] clean = parts.clone();
        for (int i = 1; i < clean.length; i++) {
            if (clean[i] != null) {
                clean[i] = clean[i].replace("@@#@@", "");
            }
        }
        return new LatexProcess().process(clean);
    }

    /** Shares a daily article: the pupil picks the platform. */
    public static void showShareDaily(Context context, Activity activity, String title, String description,
                                      String url, String imageUrl) {
        pickPlatformAndShare(context, activity, title, description, url);
    }

    /** Shares an exercise page. */
    public static void showShareExer(Context context, Activity activity, String url) {
        pickPlatformAndShare(context, activity, context.getString(R.string.share_exercise_title),
                context.getString(R.string.share_exercise_text), url);
    }

    /** Shares the invite code on the named platform. */
    public static void showShareInvite(Context context, Activity activity, String platform, String inviteCode) {
        // No platform dialog here: the name is resolved with ShareSDK.getPlatform, and no link is
        // sent.
        share(context, ShareSDK.getPlatform(platform), context.getString(R.string.share_invite_title),
                context.getString(R.string.share_invite_text, inviteCode), null);
    }

    private static void pickPlatformAndShare(final Context context, Activity activity, final String title,
                                             final String text, final String url) {
        // names is filled parallel to platforms, so the dialog's which index selects the very
        // platform whose name was tapped.
        final Platform[] platforms = ShareSDK.getPlatformList();
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].getName();
        }
        new AlertDialog.Builder(activity).setTitle(R.string.share_to)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(context, platforms[which], title, text, url);
                    }
                }).show();
    }

    /**
     * Every share path ends here: the platform's share call followed by the share_success toast.
     */
    private static void share(Context context, Platform platform, String title, String text, String url) {
        platform.share(title, text, url);
        showToast(context, R.string.share_success);
    }
}
