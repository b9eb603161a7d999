/*
 * Checks the app's launch path and shell behaviour under Robolectric, each test with a new
 * BackendServer started in setUp and stopped in tearDown. Tests start MainActivity (the splash) or
 * MainTabActivity, advance the main looper so timed steps run, and poll with waitFor until
 * background work changes QiuJieDaApp flags or server records. Helpers read the tab host, wait for
 * an added fragment of a given class, feed recorded service intents into one UBCollectService, and
 * build push-message broadcasts with a nested JSON payload.
 */
package com.torlanex.android.qiujieda.shell;

import com.torlanex.android.qiujieda.BuildConfig;
import com.torlanex.android.qiujieda.MainActivity;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.torlanex.android.qiujieda.component.DownloadAppDialogFragment;
import com.torlanex.android.qiujieda.service.UBCollectService;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.combo.StoreActivity;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.torlanex.android.qiujieda.view.me.SystemMessageActivity;
import com.torlanex.android.qiujieda.view.me.UnLoginActivity;
import com.torlanex.android.qiujieda.view.myquestion.ImageBrowserActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import backend.BackendServer;

import static com.torlanex.android.qiujieda.TestSupport.logIn;
import static com.torlanex.android.qiujieda.TestSupport.visibleTexts;
import static com.torlanex.android.qiujieda.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start and shell: splash, guide, silent re-login, tabs, exit, update offer, reminders, behaviour log, push. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * A new server for each test, so server records start over in every test.
     */
    private BackendServer server;
    private QiuJieDaApp app;

    @Before
    public void setUp() {
        server = BackendServer.start();
        app = (QiuJieDaApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String string(int id, Object... args) {
        // Formats the string with args, so version and company texts can be compared with what the
        // screen shows.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static FragmentTabHost tabs(Activity main) {
        return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
    }

    private static <T extends Fragment> T shown(final FragmentActivity activity, final Class<T> type) throws Exception {
        final Fragment[] found = new Fragment[1];
        // Loops until an added fragment of the type exists; isAdded skips fragments that are still
        // listed but already removed, and the last match wins.
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isAdded()) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    @Test
    public void start_showsTheSplashThenTheHomeTab() throws Exception {
        // With the guide turned off, the splash goes straight to the tabs.
        app.setShowUserGuide(false);
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(visibleTexts(splash.getWindow().getDecorView())
                .contains(string(R.string.app_name_version, BuildConfig.VERSION_NAME, string(R.string.company_name))));
        // Nothing starts at once: the splash waits before opening the tabs.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Advancing 3 seconds of looper time fires the splash's delayed start of the tabs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        assertEquals(0, tabs(main).getCurrentTab());
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains(string(R.string.nav_switcher_item_question)));
    }

    @Test
    public void firstStart_showsTheGuideWhoseLastPageOpensTheTabs() throws Exception {
        // The guide flag is not cleared here, so the splash starts the guide at once, marked by
        // the user_guide extra.
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toGuide = shadowOf(splash).getNextStartedActivity();
        assertTrue(toGuide.getBooleanExtra("user_guide", false));

        ImageBrowserActivity guide = Robolectric.buildActivity(ImageBrowserActivity.class, toGuide).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.my_question_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Pager page fragments have tags ending in their position, so ":2" finds the last of the 3
        // pages.
        for (Fragment page : guide.getSupportFragmentManager().getFragments()) {
            if (page.getTag().endsWith(":2")) page.getView().findViewById(R.id.my_question_photo_preview).performClick();
        }
        assertEquals(MainTabActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Leaving the guide clears the flag, so later starts skip it.
        assertFalse(app.showUserGuide());
    }

    @Test
    public void silentRelogin_withTheSavedPassword_thenMarksNewArticlesAndMessages() throws Exception {
        app.setShowUserGuide(false);
        // Saved credentials make the splash log in on its own; the server's token must map back to
        // this user.
        app.setUserNameAndPasswd("13800000001", "pass1234");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> app.getUserToken() != null);
        assertEquals("13800000001", server.userByToken(app.getUserToken()).phone);
        // After the silent login, both the new-article red point and the unread-message flag are
        // set.
        waitFor(() -> app.findShouldShowRedPoint() && app.hasUnreadSysMsg());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Tab 2's icon switches to the red-point drawable because the flag is set.
        ImageView find = (ImageView) tabs(main).getTabWidget().getChildAt(2).findViewById(R.id.itemview);
        assertEquals(R.drawable.tabbar_icon_discover_24x24_redpoint, shadowOf(find.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void silentRelogin_dropsAnExpiredToken() throws Exception {
        app.setShowUserGuide(false);
        app.setUserToken("expired");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The server rejects the expired token, so the app drops it and marks no messages.
        waitFor(() -> app.getUserToken() == null);
        assertFalse(app.hasUnreadSysMsg());
    }

    @Test
    public void tabs_withoutAToken_askForLoginAndTheLoggedOutMe() throws Exception {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = controller.get();
        FragmentTabHost host = tabs(main);
        // Tab 1 needs a token, so the click starts login for a result and the host stays on tab 0.
        host.getTabWidget().getChildAt(1).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(0, host.getCurrentTab());

        logIn("13800000001", "pass1234");
        // Login result 102 with a token present switches the host to tab 1.
        shadowOf(main).receiveResult(toLogin.intent, 102, null);
        assertEquals(1, host.getCurrentTab());

        app.setUserToken(null);
        // Tab 3 with no token opens the logged-out screen instead.
        host.getTabWidget().getChildAt(3).performClick();
        assertEquals(UnLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        logIn("13800000001", "pass1234");
        // A new intent with this extra, after logging in, selects tab 3.
        controller.newIntent(new Intent(main, MainTabActivity.class).putExtra("from_unlogin_alreadylogin", true));
        assertEquals(3, host.getCurrentTab());

        // a turned screen is rebuilt, the app goes on
        controller.recreate();
        // Recreating the activity must not kill the process.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void exit_needsBackTwice_andUploadsTheBehaviourLog() throws Exception {
        app.setShowUserGuide(false);
        logIn("13800000001", "pass1234");
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // A touch on the tab screen is recorded for the behaviour log, with coordinates 12 and 34.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 34, 0));
        // the host's part: every intent the app started the collection service with reaches one service
        ServiceController<UBCollectService> service = Robolectric.buildService(UBCollectService.class).create();
        deliverStartedIntents(service);
        // Advancing 21 seconds lets the first record be written before the second touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));   // records wait in records.bat
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 56, 78, 0));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(string(R.string.toast_maintabctivity_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second back press finishes the screen; the first one only showed the toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // The return value is -1 when nothing was started, so 0 shows that exit started the
        // service again, with type 0 on its last intent.
        assertEquals(0, deliverStartedIntents(service));
        waitFor(() -> !server.behaviourUploads().isEmpty());
        String uploaded = server.behaviourUploads().get(0);
        assertTrue(uploaded.contains(app.getDeviceId_2()));
        // Both touches reach the upload with coordinates and screen name: one written before the
        // wait, one after.
        assertTrue(uploaded.contains("\"56\",\"78\",\"MainTabActivity\""));
        assertTrue(uploaded.contains("\"12\",\"34\",\"MainTabActivity\""));
        assertNotNull(splash);
    }

    /** Hands the intents the app started the service with to it; the type of the last one. */
    private int deliverStartedIntents(ServiceController<UBCollectService> service) {
        Intent started;
        int type = -1;
        // Drains the application's queue of started services, passing each intent to the same
        // service through startCommand; -1 stays when the queue was already empty.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            type = started.getIntExtra("type", -1);
            service.withIntent(started).startCommand(0, 0);
        }
        return type;
    }

    @Test
    public void updateOffer_showsTheNewVersion_andInstallsItOnceDownloaded() throws Exception {
        // A version code one above the build's makes the app treat it as an update.
        server.publishUpdate(BuildConfig.VERSION_CODE + 1, "2.5.0", "错题本");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        DownloadAppDialogFragment offer = shown(main, DownloadAppDialogFragment.class);
        assertTrue(visibleTexts(offer.getView()).contains(string(R.string.dl_app_new, "2.5.0")));
        assertTrue(visibleTexts(offer.getView()).contains(string(R.string.dl_text_label)));

        // the system download manager's part (this host's refuses the app's own folder): the file lands there
        File apk = new File(Environment.getExternalStorageDirectory(), "qiujieda/qiujieda.apk");
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL("http://app-files.example/android_update/qiujieda.apk").openStream();
             FileOutputStream out = new FileOutputStream(apk)) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        DownloadAppDialogFragment install = shown(again, DownloadAppDialogFragment.class);
        // Once the file exists, the offer's negative button installs it.
        install.getView().findViewById(com.lm.android.librarys.styled_dialogs_library.R.id.sdl__negative_button).performClick();
        // The install intent is read from the application's queue, not the activity's.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void packageExpiry_remindsOnceADay_andOpensTheStore() throws Exception {
        java.util.Map<String, Object> vip = new java.util.HashMap<>();
        vip.put("type", "V");
        // A V package that runs out in 86400000 ms, that is one day, counts as expiring soon.
        vip.put("dateThru", System.currentTimeMillis() + 86400000L);
        server.userByPhone("13800000001").purchases.add(vip);
        logIn("13800000001", "pass1234");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        DialogFragment reminder = shown(main, com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment.class);
        assertTrue(visibleTexts(reminder.getView()).contains(string(R.string.tc_timeover_soon_vip)));
        reminder.getView().findViewById(com.lm.android.librarys.styled_dialogs_library.R.id.sdl__positive_button).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The positive button opens the store with type 0.
        assertEquals(0, store.getIntExtra("type", -1));
        // The flag is set after the reminder, so it is not shown again the same day.
        assertTrue(app.hasPackageAlreadyTishi());
    }

    private static Intent push(int pushtype, JSONObject payload) throws Exception {
        // The inner payload is a JSON string holding pushtype and its own payload object, wrapped
        // with a message id in the custom content extra.
        JSONObject content = new JSONObject().put("pushMessageId", "m1")
                .put("payload", new JSONObject().put("pushtype", pushtype).put("payload", payload).toString());
        // setPackage keeps the broadcast inside this app's receivers.
        return new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "求解答").putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, content.toString());
    }

    @Test
    public void push_systemMessage_notifiesUnlessMuted_andMarksItUnread() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(push(120, new JSONObject().put("show", true).put("messagecontent", "新的系统消息")));
        shadowOf(Looper.getMainLooper()).idle();
        // A system-message push marks messages unread and posts a notification that opens the
        // system message screen.
        assertTrue(app.hasUnreadSysMsg());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(SystemMessageActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        notifications.cancelAll();
        // With notifications muted, the same kind of push posts no notification.
        app.setNotificationStatus(false);
        app.sendBroadcast(push(120, new JSONObject().put("show", true).put("messagecontent", "静音")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
