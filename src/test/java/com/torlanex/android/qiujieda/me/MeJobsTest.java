/*
 * Robolectric tests for the Me tab and the screens it leads to: sign-in from the logged-out
 * screen, settings, share accounts, about, invitations, system messages, feedback and help. Before
 * each test setUp starts a fresh BackendServer, and tests that need a user call logIn first. Every
 * activity is built through controller, which records it in built so tearDown can destroy it. A
 * test follows the app from screen to screen by taking the intent an activity started (started or
 * forResult) and building the next activity from it. Private helpers read TextViews, click
 * styled-dialog buttons, unwrap list adapters and search view trees.
 */
package com.torlanex.android.qiujieda.me;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.torlanex.android.qiujieda.BuildConfig;
import com.torlanex.android.qiujieda.MainActivity;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.CallHelpDialogFragment;
import com.torlanex.android.qiujieda.component.DownloadAppDialogFragment;
import com.torlanex.android.qiujieda.component.camera.FileUtil;
import com.torlanex.android.qiujieda.component.contactpicker.ContactSelectActivity;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.coin.CoinPurchaseActivity;
import com.torlanex.android.qiujieda.view.login.ChangePasswordActivity;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.torlanex.android.qiujieda.view.me.AboutUsActivity;
import com.torlanex.android.qiujieda.view.me.ConversationActivity;
import com.torlanex.android.qiujieda.view.me.InviteFriendsActivity;
import com.torlanex.android.qiujieda.view.me.InviteRuleActivity;
import com.torlanex.android.qiujieda.view.me.ListInviteFriendsActivity;
import com.torlanex.android.qiujieda.view.me.SettingActivity;
import com.torlanex.android.qiujieda.view.me.ShareSettingActivity;
import com.torlanex.android.qiujieda.view.me.SystemMessageActivity;
import com.torlanex.android.qiujieda.view.me.UnLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import backend.MeApi;
import cn.sharesdk.framework.ShareSDK;

import static com.torlanex.android.qiujieda.TestSupport.destroyAll;
import static com.torlanex.android.qiujieda.TestSupport.logIn;
import static com.torlanex.android.qiujieda.TestSupport.visibleTexts;
import static com.torlanex.android.qiujieda.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me and settings: logged-out Me, settings, share accounts, about, invitations, system messages, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * Account phone numbers on the backend: P1 logs in with "pass1234" and shows as "小明", P2 logs
     * in with "abc12345" and shows as "小红", as the assertions below rely on.
     */
    static final String P1 = "13800000001", P2 = "13800000002";

    /**
     * Started anew for each test and stopped in tearDown.
     */
    private BackendServer server;
    private QiuJieDaApp app;
    /**
     * Every controller that controller() creates, kept so tearDown can destroy those activities.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() {
        server = BackendServer.start();
        app = (QiuJieDaApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Destroys the activities built during the test first, then stops the backend.
        destroyAll(built);
        server.stop();
    }

    // ---- jobs

    @Test
    public void loggedOutMe_logsIn_andReturnsToTheMeTab() throws Exception {
        // Kept as a controller, not just an activity, because tabs.newIntent later delivers the
        // login result to this same MainTabActivity.
        ActivityController<MainTabActivity> tabs = controller(MainTabActivity.class, null);
        MainTabActivity main = tabs.get();
        // Index 3 is the Me tab; with nobody logged in, selecting it makes MainTabActivity start
        // UnLoginActivity.
        tabHost(main).getTabWidget().getChildAt(3).performClick();
        Intent toUnLogin = started(main, UnLoginActivity.class);

        // Two UnLoginActivity instances are built from the same intent: this one only checks the
        // back button, the other checks the remaining buttons.
        UnLoginActivity back = build(UnLoginActivity.class, toUnLogin);
        back.findViewById(R.id.unlogin_btn_back).performClick();
        assertTrue(started(back, MainTabActivity.class).getBooleanExtra("from_unlogin", false));

        UnLoginActivity unLogin = build(UnLoginActivity.class, toUnLogin);
        unLogin.findViewById(R.id.unlogin_btn_about_us).performClick();
        started(unLogin, AboutUsActivity.class);
        unLogin.findViewById(R.id.unlogin_btn_evalute_us).performClick();
        // The rate-us button opens the market details page for this app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(unLogin).getNextStartedActivity().getDataString());

        unLogin.findViewById(R.id.unlogin_btn_login).performClick();
        // LoginActivity is only started for a result here; logIn signs in directly, and
        // receiveResult then hands back result code 102 as if that screen had returned it.
        ShadowActivity.IntentForResult toLogin = forResult(unLogin, LoginActivity.class);
        logIn(P1, "pass1234");
        shadowOf(unLogin).receiveResult(toLogin.intent, 102, null);
        Intent toTabs = started(unLogin, MainTabActivity.class);
        assertEquals(102, toTabs.getIntExtra("login", 0));
        // Feeding the intent to the existing MainTabActivity must switch it to tab 3; the user
        // name loads asynchronously, so the test waits for it.
        tabs.newIntent(toTabs);
        assertEquals(3, tabHost(main).getCurrentTab());
        waitFor(() -> "小明".equals(text(main, R.id.me_user_name)));
    }

    @Test
    public void settings_cacheSwitchesPasswordAndLogOut() throws Exception {
        // A 1 MiB file in the question-image folder makes the cache size read "1M" when
        // SettingActivity opens.
        File cached = new File(FileUtil.initQuestionPath(), "q.jpg");
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            f.setLength(1024 * 1024);
        }
        logIn(P1, "pass1234");
        MainTabActivity main = meTab();
        main.findViewById(R.id.me_btn_setting).performClick();
        SettingActivity setting = build(SettingActivity.class, started(main, SettingActivity.class));
        assertEquals("1M", text(setting, R.id.setting_count_cache));

        setting.findViewById(R.id.setting_btn_clean_cache).performClick();
        // Clearing the cache waits for confirmation in a styled dialog; the positive button
        // deletes the file and resets the label to "0M".
        dialogButton(setting, com.lm.android.librarys.styled_dialogs_library.R.id.sdl__positive_button);
        assertFalse(cached.exists());
        assertEquals("0M", text(setting, R.id.setting_count_cache));
        // 1536 KiB is 1.5 MiB; the size is read by a newly built SettingActivity, and the expected
        // text keeps a dot even under the German default, so the label must not follow the default
        // locale.
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            f.setLength(1536 * 1024);
        }
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);   // numbers take a decimal comma
        try {
            assertEquals("1.5M", text(build(SettingActivity.class, new Intent(app, SettingActivity.class)), R.id.setting_count_cache));
        } finally {
            // Restored in finally so the changed default locale never leaks into later tests, even
            // when the assertion fails.
            Locale.setDefault(locale);
        }

        // The starting values are recorded so the check holds whatever they were: one click on
        // each switcher must flip its setting.
        boolean notify = app.getNotificationStatus(), systemCamera = app.useSystemCamera();
        setting.findViewById(R.id.setting_slide_switcher).performClick();
        setting.findViewById(R.id.use_system_camera_switcher).performClick();
        assertEquals(!notify, app.getNotificationStatus());
        assertEquals(!systemCamera, app.useSystemCamera());

        setting.findViewById(R.id.setting_btn_change_pwd).performClick();
        started(setting, ChangePasswordActivity.class);

        // Logging out also needs dialog confirmation; afterwards the app opens UnLoginActivity,
        // finishes the settings screen and drops the stored token.
        setting.findViewById(R.id.setting_btn_logout).performClick();
        dialogButton(setting, com.lm.android.librarys.styled_dialogs_library.R.id.sdl__positive_button);
        started(setting, UnLoginActivity.class);
        assertTrue(setting.isFinishing());
        assertNull(app.getUserToken());
    }

    @Test
    public void updateCheck_saysLatest_thenOffersTheNewerVersion() throws Exception {
        UnLoginActivity unLogin = build(UnLoginActivity.class, null);
        unLogin.findViewById(R.id.setting_btn_checkupdate).performClick();
        // Before any update is published, the check reports the latest-version toast.
        waitFor(() -> unLogin.getString(R.string.already_latest_version).equals(ShadowToast.getTextOfLatestToast()));

        // A version code one above this build's makes the same check offer the download dialog,
        // tagged "get new app version".
        server.publishUpdate(BuildConfig.VERSION_CODE + 1, "2.5.0", "错题本");
        unLogin.findViewById(R.id.setting_btn_checkupdate).performClick();   // the manifest comes over https
        waitFor(() -> unLogin.getSupportFragmentManager().findFragmentByTag("get new app version") instanceof DownloadAppDialogFragment);
        // Logged in, the settings screen runs the same check, and the version name it received is
        // stored on the app.
        logIn(P1, "pass1234");
        SettingActivity setting = build(SettingActivity.class, null);
        setting.findViewById(R.id.setting_btn_checkupdate).performClick();
        waitFor(() -> setting.getSupportFragmentManager().findFragmentByTag("get new app version") instanceof DownloadAppDialogFragment);
        assertEquals("2.5.0", app.getUpdateVersionInfo());

        // A freshly built UnLoginActivity reads the stored update info and relabels the button and
        // version line.
        UnLoginActivity again = build(UnLoginActivity.class, null);
        assertEquals(again.getString(R.string.update_app), text(again, R.id.setting_btn_checkupdate));
        assertEquals(again.getString(R.string.new_version_info) + "2.5.0", text(again, R.id.setting_btn_checkupdate_version));
    }

    @Test
    public void shareAccounts_bindAndUnbind() throws Exception {
        logIn(P1, "pass1234");
        SettingActivity setting = build(SettingActivity.class, null);
        setting.findViewById(R.id.setting_btn_share).performClick();
        ShareSettingActivity share = build(ShareSettingActivity.class, started(setting, ShareSettingActivity.class));

        // The first tap authorizes QZone; idling the main looper runs the posted callback that
        // shows the toast, and only QZone becomes valid, SinaWeibo stays invalid.
        share.findViewById(R.id.share_setting_qzone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(share.getString(R.string.share_sdk_authorization_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ShareSDK.getPlatform("QZone").isValid());
        assertFalse(ShareSDK.getPlatform("SinaWeibo").isValid());

        // Tapping an already authorized account removes the authorization.
        share.findViewById(R.id.share_setting_qzone).performClick();
        assertFalse(ShareSDK.getPlatform("QZone").isValid());
    }

    @Test
    public void about_showsTheWholeTeam_andAPhotoOnTap() throws Exception {
        logIn(P1, "pass1234");
        SettingActivity setting = build(SettingActivity.class, null);
        setting.findViewById(R.id.me_about_us).performClick();
        AboutUsActivity about = build(AboutUsActivity.class, started(setting, AboutUsActivity.class));
        GridView grid = (GridView) about.findViewById(R.id.about_us_gridview);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, grid.getChildCount());   // expanded: every row laid out inside the scroll view
        // Index 14 is the fifteenth and last entry of the member array, so the final row must be
        // laid out too.
        assertTrue(visibleTexts(grid).contains(about.getResources().getStringArray(R.array.about_us_number)[14]));

        View preview = about.findViewById(R.id.about_us_photo_preview);
        // Tapping a member shows the photo preview; the back key then only hides it and leaves the
        // activity running.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, preview.getVisibility());
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, preview.getVisibility());
        assertFalse(about.isFinishing());
    }

    @Test
    public void inviteFriends_showsMyCode_sharesIt_textsContacts_andShowsTheRules() throws Exception {
        logIn(P1, "pass1234");
        MainTabActivity main = meTab();
        main.findViewById(R.id.me_invite_friends).performClick();
        InviteFriendsActivity invite = build(InviteFriendsActivity.class, started(main, InviteFriendsActivity.class));
        // The invite code comes from the backend asynchronously; "QJD001" is P1's code.
        waitFor(() -> text(invite, R.id.my_invite_code).contains("QJD001"));

        invite.findViewById(R.id.invite_qq).performClick();
        // The QQ share text is share_invite_text formatted with the code, read from index 1 of the
        // last share.
        assertEquals(invite.getString(R.string.share_invite_text, "QJD001"), ShareSDK.getPlatform("QQ").getLastShare()[1]);

        // Registers the Contacts provider below under the system contacts authority, so the picker
        // reads its two rows.
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(contacts);
        invite.findViewById(R.id.invite_contacts).performClick();
        ContactSelectActivity picker = build(ContactSelectActivity.class, started(invite, ContactSelectActivity.class));
        ListView list = (ListView) picker.findViewById(R.id.contact_select_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 selects 李四, whose number "139-1111-2222" must reach the SMS intent with its
        // dashes removed: "smsto:13911112222".
        list.performItemClick(null, 1, 1);
        picker.findViewById(R.id.contact_select_btn_send).performClick();
        Intent sms = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13911112222", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("QJD001"));

        // The rules screen loads the same code separately, hence the wait.
        invite.findViewById(R.id.invite_rule).performClick();
        InviteRuleActivity rules = build(InviteRuleActivity.class, started(invite, InviteRuleActivity.class));
        waitFor(() -> "QJD001".equals(text(rules, R.id.invite_rule_code)));
        assertTrue(text(rules, R.id.invite_rule_text).contains("邀请规则"));
    }

    @Test
    public void invitedList_showsWhoRegisteredWithMyCode() throws Exception {
        // Marking P2 as invited by P1 before login gives P1 exactly one invitee.
        server.userByPhone(P2).invitedBy = P1;
        logIn(P1, "pass1234");
        InviteFriendsActivity invite = build(InviteFriendsActivity.class, null);
        invite.findViewById(R.id.invite_friends_list).performClick();
        ListInviteFriendsActivity friends = build(ListInviteFriendsActivity.class, started(invite, ListInviteFriendsActivity.class));
        ListView list = (ListView) friends.findViewById(R.id.list_invite_friends);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("小红", text(list.getAdapter().getView(0, null, list), R.id.item_invite_friends_nickname));
        assertEquals(P2, text(list.getAdapter().getView(0, null, list), R.id.item_invite_friends_phone));
        // One invitee is reported as 10 coins.
        assertEquals("已邀请1位好友，获得10个求解答币", text(friends, R.id.list_invite_number));
        assertFalse(friends.findViewById(R.id.list_invite_friends_exchange).isClickable());   // 5 needed
    }

    @Test
    public void systemMessages_fromAPush_newestFirst_olderOnPull_andRead() throws Exception {
        logIn(P1, "pass1234");
        MeApi me = server.api(MeApi.class);
        // Posts 47 notices, then a 48th whose returned text becomes the custom content of a
        // simulated push broadcast.
        for (int i = 1; i < 48; i++) me.postMessage("通知", "消息" + i);
        String push = me.postMessage("通知", "消息48");
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, push));
        shadowOf(Looper.getMainLooper()).idle();
        // Receiving the push sets the unread flag.
        assertTrue(app.hasUnreadSysMsg());

        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification's content intent opens SystemMessageActivity, and opening it clears the
        // unread flag.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        SystemMessageActivity messages = build(SystemMessageActivity.class, open);
        assertFalse(app.hasUnreadSysMsg());
        PullToRefreshListView pull = (PullToRefreshListView) messages.findViewById(R.id.system_message_list);
        ListView list = pull.getRefreshableView();
        // The first page holds 50 rows, newest first: rows 0 to 47 are 消息48 down to 消息1, rows 48
        // and 49 were already on the server; 51 rows after the pull means one more older message.
        waitFor(() -> rows(list).size() == 50);
        assertEquals("消息48", rows(list).get(0));
        assertEquals("求解答2.4.4上线了，拍照搜题更快。", rows(list).get(48));
        assertTrue(app.getSystemMessageTime() > 1494979200000L);

        pull.loadMore();   // the oldest waits for the pull
        waitFor(() -> rows(list).size() == 51);
        assertEquals("有问题，拍照问老师。", rows(list).get(50));

        // Cleaning empties the list and confirms with a toast.
        messages.findViewById(R.id.system_message_btn_clean).performClick();
        assertEquals(messages.getString(R.string.system_message_clean_success), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(list).isEmpty());

        // After a refresh and a second clean, loadMore must add nothing.
        pull.setRefreshing();   // a full page again: cleared, nothing is left to pull up
        waitFor(() -> rows(list).size() == 50);
        messages.findViewById(R.id.system_message_btn_clean).performClick();
        pull.loadMore();
        assertTrue(rows(list).isEmpty());
    }

    @Test
    public void feedback_aReplyMarksMe_theScreenListsItAndWhatISend() throws Exception {
        logIn(P1, "pass1234");
        // Switched off before MainActivity is built.
        app.setShowUserGuide(false);
        // A pending feedback reply is picked up when MainActivity starts, setting the unread flag
        // that puts the red-point icon on the Me tab.
        FeedbackAPI.reply("您好，问题已解决。");
        build(MainActivity.class, null);
        assertTrue(app.hasUnreadFeedback());
        MainTabActivity main = build(MainTabActivity.class, null);
        ImageView me = (ImageView) tabHost(main).getTabWidget().getChildAt(3).findViewById(R.id.itemview);
        assertEquals(R.drawable.tabbar_icon_me_24x24_redpoint, shadowOf(me.getDrawable()).getCreatedFromResId());

        tab(main, 3);
        main.findViewById(R.id.me_contact_us).performClick();
        // The contact-us button starts FeedbackActivity through the application, so started is
        // given the app instead of an activity.
        FeedbackActivity feedback = build(FeedbackActivity.class, started(app, FeedbackActivity.class));
        assertTrue(visibleTexts(feedback.getWindow().getDecorView()).contains("客服：您好，问题已解决。"));
        // The first EditText and first Button found depth-first; sending adds a "我：" line and
        // empties the input.
        EditText input = first(feedback.getWindow().getDecorView(), EditText.class);
        input.setText("拍照不清楚");
        first(feedback.getWindow().getDecorView(), android.widget.Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTexts(feedback.getWindow().getDecorView()).contains("我：拍照不清楚"));
        assertEquals("", input.getText().toString());

        // Starting MainActivity again after the conversation was viewed clears the flag.
        build(MainActivity.class, null);
        assertFalse(app.hasUnreadFeedback());
    }

    @Test
    public void callHelp_opensTheConversation_whoseSendClearsTheBox() throws Exception {
        logIn(P1, "pass1234");
        CoinPurchaseActivity purchase = build(CoinPurchaseActivity.class, null);
        // The help dialog is shown under the tag "call help"; option position 1 opens
        // ConversationActivity.
        purchase.findViewById(R.id.call_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CallHelpDialogFragment help = (CallHelpDialogFragment) purchase.getSupportFragmentManager().findFragmentByTag("call help");
        ListView options = (ListView) help.getView().findViewById(R.id.askquestion_insert_pic_listview);
        options.performItemClick(null, 1, 1);
        ConversationActivity conversation = build(ConversationActivity.class, started(purchase, ConversationActivity.class));
        EditText box = (EditText) conversation.findViewById(R.id.fb_send_content);
        box.setText("充值没到账");
        conversation.findViewById(R.id.fb_send_btn).performClick();
        assertEquals("", box.getText().toString());
    }

    // ---- rules

    @Test
    public void anExpiredToken_asksToLogIn_andNoInvitesShowAnEmptyList() throws Exception {
        // The backend rejects "expired": the invite screen shows the not-logged-in toast, starts
        // LoginActivity for a result and drops the token.
        app.setUserToken("expired");
        InviteFriendsActivity invite = build(InviteFriendsActivity.class, null);
        waitFor(() -> invite.getString(R.string.volleybase_no_ligin).equals(ShadowToast.getTextOfLatestToast()));
        forResult(invite, LoginActivity.class);
        assertNull(app.getUserToken());

        app.setUserToken("expired");
        // The system-message screen reacts to the same rejected token by starting LoginActivity
        // for a result.
        SystemMessageActivity messages = build(SystemMessageActivity.class, null);
        waitFor(() -> shadowOf(messages).peekNextStartedActivityForResult() != null);
        forResult(messages, LoginActivity.class);

        // P2 invited nobody; the wait for non-empty text ensures the counts have arrived before
        // the zero checks.
        logIn(P2, "abc12345");
        ListInviteFriendsActivity friends = build(ListInviteFriendsActivity.class, null);
        waitFor(() -> text(friends, R.id.list_invite_number).length() > 0);
        assertEquals("已邀请0位好友，获得0个求解答币", text(friends, R.id.list_invite_number));
        assertEquals(0, ((ListView) friends.findViewById(R.id.list_invite_friends)).getAdapter().getCount());
    }

    // ---- helpers

    /** The host's contacts: two people with phone numbers, by name. */
    public static class Contacts extends ContentProvider {
        /**
         * Accepts creation so the Robolectric-built provider is usable.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"张三", "139 0000 1111"});
            c.addRow(new Object[]{"李四", "139-1111-2222"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Returns the activity; its controller stays in built for tearDown.
     */
    private <T extends Activity> T build(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    private <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // views exist on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        return controller;
    }

    /**
     * Builds a MainTabActivity and switches it to the Me tab at index 3.
     */
    private MainTabActivity meTab() {
        MainTabActivity main = build(MainTabActivity.class, null);
        tab(main, 3);
        return main;
    }

    private static TabHost tabHost(Activity main) {
        return (TabHost) main.findViewById(android.R.id.tabhost);
    }

    private static void tab(MainTabActivity main, int index) {
        tabHost(main).setCurrentTab(index);
        // Idling runs the queued main-looper work so the selected tab's content is in place before
        // the caller looks at its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen of that type the app starts (Robolectric keeps one list for all activities). */
    private static Intent started(Object from, Class<? extends Activity> type) throws Exception {
        // A one-element array because the lambda cannot assign a local; intents for other classes
        // taken from the queue are discarded, so later calls cannot see them.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = next(from)) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent next(Object from) {
        // Activities and the application keep separate started-activity queues; anything that is
        // not an Activity is treated as the Application.
        return from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((android.app.Application) from).getNextStartedActivity();
    }

    /**
     * Unlike started, this does not wait: it drains the for-result queue once, skipping other
     * classes, and fails if none matches.
     */
    private static ShadowActivity.IntentForResult forResult(Activity from, Class<? extends Activity> type) {
        for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.getComponent().getClassName().equals(type.getName())) return r;
        }
        throw new AssertionError("no " + type.getSimpleName() + " started for a result");
    }

    /** Clicks a button of the shown styled dialog. */
    private static void dialogButton(FragmentActivity activity, int button) {
        // Idling first lets the dialog fragment's pending show complete; the first fragment whose
        // view holds the button id gets the click.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(button) != null) {
                f.getView().findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    private static String text(Activity a, int id) {
        // Searches the whole window, so ids inside dialogs or included layouts are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // The cast requires the id to name a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> rows(ListView list) {
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the wrapped
        // adapter is read to count only message rows, not header or footer.
        android.widget.ListAdapter items = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            contents.add(text(items.getView(i, null, list), R.id.item_system_message_content));
        }
        return contents;
    }

    /**
     * Depth-first pre-order search that returns root itself when it matches and null when no view
     * of the type exists.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
