/*
 * Runs end-to-end account tests that log a seeded user in and open the main tab screen on tab
 * index 3. From there they drive the profile fragment, the profile editor, the school picker,
 * cropping, settings, password change and skins through real clicks. Each test checks both the UI
 * and the user record held by BackendServer. @Before gives each test a fresh server, adds a
 * thirty-day VIP purchase and waits until the fragment shows a coin count of 120; @After stops the
 * server. The helpers find views, dialog fragments by tag, school pages and rows, and they idle
 * the main looper after each click.
 */
package com.torlanex.android.qiujieda.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.TestSupport;
import com.torlanex.android.qiujieda.component.camera.CropActivity;
import com.torlanex.android.qiujieda.component.camera.FileUtil;
import com.torlanex.android.qiujieda.db.model.SchoolItem;
import com.torlanex.android.qiujieda.fragment.MeFragment;
import com.torlanex.android.qiujieda.fragment.SelectSchoolContentFragment;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.login.ChangePasswordActivity;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.torlanex.android.qiujieda.view.me.EditUserInfoActivity;
import com.torlanex.android.qiujieda.view.me.SelectSchoolActivity;
import com.torlanex.android.qiujieda.view.me.SettingActivity;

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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.AccountApi;
import backend.BackendServer;

import static com.torlanex.android.qiujieda.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, editing it, the password and the skin, from the Me tab through the real screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The seeded user's phone, used both to log in and to look the record up on the server.
     */
    private static final String PHONE = "13800000001";
    private BackendServer server;
    /**
     * The controller is kept so that backOnMe can pause and resume the same main screen.
     */
    private ActivityController<MainTabActivity> main;
    private MeFragment me;

    @Before
    public void logInAndOpenMe() throws Exception {
        server = BackendServer.start();
        Map<String, Object> vip = new HashMap<>();
        vip.put("type", "V");
        // The 30L makes the product a long. As int arithmetic, 30 * 86400000 = 2,592,000,000,
        // which exceeds Integer.MAX_VALUE and wraps negative.
        vip.put("dateThru", System.currentTimeMillis() + 30L * 86400000);
        // The purchase is added before logging in, so the profile the app loads already carries
        // the VIP badge.
        server.userByPhone(PHONE).purchases.add(vip);
        TestSupport.logIn(PHONE, "pass1234");
        // setup() drives create, start, resume and visible, so the tab host exists when it is
        // looked up.
        main = Robolectric.buildActivity(MainTabActivity.class).setup();
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Idling lets the tab switch commit its fragment before the fragment is looked up by tag.
        idle();
        // The fragment tag is the fourth entry of nav_switcher_main, which matches tab index 3.
        me = (MeFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag(main.get().getResources().getStringArray(R.array.nav_switcher_main)[3]);
        // Waiting for 120 ensures the profile request has answered before any test starts reading
        // the fragment.
        waitFor(() -> "120".equals(text(me.getView(), R.id.me_user_money)));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Returns -1 when the decor background is not a bitmap, so a comparison with a pixel width
     * fails rather than throwing.
     */
    private static int backgroundWidth(Activity a) {
        Drawable bg = a.getWindow().getDecorView().getBackground();
        return bg instanceof BitmapDrawable ? ((BitmapDrawable) bg).getBitmap().getWidth() : -1;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The view of the dialog fragment shown under that tag. */
    private static View dialog(FragmentActivity a, String tag) {
        // Idling first commits a dialog that a click has just shown. A tag with no fragment gives
        // null, and getView then throws NullPointerException.
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void pick(AdapterView<?> list, int position) {
        // No row view is passed and the position doubles as the id, so the tested listeners may
        // use only position and adapter data.
        list.performItemClick(null, position, position);
        idle();
    }

    /** The list of the school page of that type (1 primary, 2 junior, 3 senior). */
    private static ListView schoolList(SelectSchoolActivity select, int type) {
        // Pages are told apart by their "grade" argument, for example 2 for the junior page; a
        // missing page fails with AssertionError.
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectSchoolContentFragment && f.getArguments().getInt("grade") == type) {
                // The pull-to-refresh wrapper holds the real ListView, whose positions count its
                // header views.
                return ((PullToRefreshListView) f.getView().findViewById(R.id.select_school_listview)).getRefreshableView();
            }
        }
        throw new AssertionError("no page of type " + type);
    }

    private static List<String> schools(SelectSchoolActivity select, int type) {
        ListView list = schoolList(select, type);
        List<String> names = new ArrayList<>();
        // Starting at the header count skips header rows, so index 0 of the result is the first
        // school.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((SchoolItem) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static View row(ListView list, String name) {
        // Only rows that are currently laid out are searched, so a row scrolled out of view
        // returns null and callers must wait for it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View label = list.getChildAt(i).findViewById(R.id.item_school_name);
            if (label != null && name.equals(((TextView) label).getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private ActivityController<EditUserInfoActivity> openEdit() {
        // The click starts the editor for a result. The next two lines read the start from the
        // for-result record and then drop the same start from the plain record, so later reads do
        // not see it.
        me.getView().findViewById(R.id.me_edit_info_layout).performClick();
        Intent toEdit = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EditUserInfoActivity.class.getName(), toEdit.getComponent().getClassName());
        // The editor is built from the recorded intent, so it receives whatever extras the main
        // screen put in it.
        return Robolectric.buildActivity(EditUserInfoActivity.class, toEdit).setup();
    }

    /**
     * The arguments are spinner positions. Idling after the province choice lets the city spinner
     * refill before the city position is set.
     */
    private void chooseLocation(EditUserInfoActivity edit, int province, int city) {
        click(edit, R.id.me_edit_location);
        View view = dialog(edit, "location select");
        ((Spinner) view.findViewById(R.id.province)).setSelection(province);
        idle();
        ((Spinner) view.findViewById(R.id.city)).setSelection(city);
        idle();
        // The dialog's positive button confirms the choice and writes the location text.
        view.findViewById(com.lm.android.librarys.styled_dialogs_library.R.id.sdl__positive_button).performClick();
        idle();
    }

    /** Back on Me: it asks getCustomerInfo again. */
    private void backOnMe(String name) throws Exception {
        // Pausing and resuming the same controller runs onResume again, and the wait then checks
        // for the saved name.
        main.pause().resume();
        waitFor(() -> name.equals(text(me.getView(), R.id.me_user_name)));
    }

    @Test
    public void ownProfile_showsNameGenderPhoneCoinsAndBadges() {
        View v = me.getView();
        // The expected name and phone come from the server's seed record for this user.
        assertEquals("小明", text(v, R.id.me_user_name));
        assertEquals(PHONE, text(v, R.id.me_user_id));
        assertEquals(View.VISIBLE, v.findViewById(R.id.me_user_gender).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.qjdtc_vip).getVisibility());
        // The error-book badge stays hidden because only a "V" purchase was added.
        assertEquals(View.GONE, v.findViewById(R.id.qjdtc_ctb).getVisibility());
        assertEquals("小明", ((QiuJieDaApp) RuntimeEnvironment.getApplication()).getUserInfo().getName());
    }

    @Test
    public void editProfile_nameQqGenderPlaceSchoolGradeAndBuiltInAvatar() throws Exception {
        EditUserInfoActivity edit = openEdit().get();
        // The starting location text comes from the city already stored for the seeded user.
        assertEquals("北京市-东城区", text(edit, R.id.me_edit_location));
        ((EditText) edit.findViewById(R.id.me_input_nickname)).setText("小明同学");
        ((EditText) edit.findViewById(R.id.me_input_qq)).setText("20002");

        click(edit, R.id.me_edit_gender_layout);
        // Gender position 1 is shown as woman and is later saved as gender 2.
        pick(first(dialog(edit, "gender select"), ListView.class), 1);
        assertEquals(string(R.string.woman), text(edit, R.id.me_edit_gender));

        // Province 2, city 1 gives the location text checked next, and after saving it gives the
        // cityId 310200.
        chooseLocation(edit, 2, 1);
        assertEquals("上海市-浦东新区", text(edit, R.id.me_edit_location));

        click(edit, R.id.me_edit_school);
        ShadowActivity.IntentForResult toSchool = shadowOf(edit).getNextStartedActivityForResult();
        SelectSchoolActivity select = Robolectric.buildActivity(SelectSchoolActivity.class, toSchool.intent).setup().get();
        // The junior list loads asynchronously, so the wait holds until the school appears.
        waitFor(() -> schools(select, 2).contains("浦东新区建平中学"));
        // The 1 + offset steps over one header row: a school at index 0 of schools() is clicked at
        // list position 1.
        pick(schoolList(select, 2), 1 + schools(select, 2).indexOf("浦东新区建平中学"));
        // Choosing a school sets the result and finishes the picker.
        assertTrue(select.isFinishing());
        // Robolectric does not link the two activities, so the picker's code and data are handed
        // to the editor's onActivityResult by hand.
        shadowOf(edit).receiveResult(toSchool.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("浦东新区建平中学", text(edit, R.id.me_edit_school));

        click(edit, R.id.me_edit_grade);
        // Grade position 2 shows its label and is saved as gradeId 7, with grade type 2 in the
        // app.
        pick(first(dialog(edit, "grade select"), ListView.class), 2);
        assertEquals("初一", text(edit, R.id.me_edit_grade));

        click(edit, R.id.me_edit_avatar);
        // Source position 2 opens the built-in avatar grid, tagged "qjd avatar", where item 3 is
        // chosen.
        pick(first(dialog(edit, "avatar select"), ListView.class), 2);
        pick(first(dialog(edit, "qjd avatar"), AdapterView.class), 3);

        click(edit, R.id.edit_btn_save);
        // The editor finishes only after the server accepts the save, so this waits for the
        // request.
        waitFor(edit::isFinishing);
        BackendServer.User u = server.userByPhone(PHONE);
        assertEquals("小明同学", u.name);
        assertEquals("20002", u.qq);
        assertEquals(2, u.gender);
        assertEquals(310200, u.cityId);
        assertEquals(11, u.schoolId);
        assertEquals("2", u.schoolType);
        assertEquals(7, u.gradeId);
        assertEquals(2, ((QiuJieDaApp) RuntimeEnvironment.getApplication()).getUserGradeType());
        // The server keeps the uploaded bytes under the new avatarUrl, so a non-null picture means
        // the avatar was stored.
        assertNotNull(server.api(AccountApi.class).picture(u.avatarUrl));

        backOnMe("小明同学");
        // The fragment shows a rounded drawable once the image loader has displayed the new
        // avatar.
        waitFor(() -> ((ImageView) me.getView().findViewById(R.id.me_edit_info)).getDrawable()
                instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void editAvatar_fromTheGallery_throughCrop() throws Exception {
        // The controller is kept because the crop screen returns to this same editor through
        // newIntent.
        ActivityController<EditUserInfoActivity> editor = openEdit();
        EditUserInfoActivity edit = editor.get();
        click(edit, R.id.me_edit_avatar);
        // Source position 1 starts the crop screen with the "avatar" flag set.
        pick(first(dialog(edit, "avatar select"), ListView.class), 1);
        Intent toCrop = shadowOf(edit).getNextStartedActivity();
        assertTrue(toCrop.getBooleanExtra("avatar", false));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();

        // the gallery's part: it hands back a JPEG
        ShadowActivity.IntentForResult toGallery = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
        // A real 120x90 JPEG is written to the cache directory, so the crop screen has a file it
        // can decode.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(20, 20, 60, 40);
        ImageIO.write(image, "jpg", jpeg);
        // The gallery's reply is handed to the crop screen's result handler as a file Uri.
        shadowOf(crop).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        idle();
        // Confirming the crop starts the editor again, carrying the cropped picture.
        click(crop, R.id.crop_btn_ok);
        Intent back = shadowOf(crop).getNextStartedActivity();
        assertEquals(EditUserInfoActivity.class.getName(), back.getComponent().getClassName());
        editor.newIntent(back);   // singleTask: the open editor takes the cropped picture

        click(edit, R.id.edit_btn_save);
        waitFor(edit::isFinishing);
        String url = server.userByPhone(PHONE).avatarUrl;
        assertTrue(url.endsWith(".jpg"));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) served.write(b, 0, n);
        }
        // The bytes served over HTTP at the avatar URL must equal the bytes the server stored for
        // it.
        assertArrayEquals(server.api(AccountApi.class).picture(url), served.toByteArray());
        assertEquals((byte) 0xFF, served.toByteArray()[0]);   // a JPEG
        assertEquals((byte) 0xD8, served.toByteArray()[1]);
    }

    @Test
    public void changePassword_fromSettings_refusesAWrongOldPassword() throws Exception {
        me.getView().findViewById(R.id.me_btn_setting).performClick();
        // The settings screen is built from the intent the Me tab started.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        click(setting, R.id.setting_btn_change_pwd);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.get_password_input_old_password)).setText("wrong-old");
        ((EditText) change.findViewById(R.id.get_password_input_new_password)).setText("newpass77");
        ((EditText) change.findViewById(R.id.get_password_input_password_again)).setText("newpass77");
        click(change, R.id.change_password_get_password_now);
        // The server refuses the wrong old password, the screen shows input_correct_changedata,
        // and the stored password stays the same.
        waitFor(() -> string(R.string.input_correct_changedata).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pass1234", server.userByPhone(PHONE).password);

        ((EditText) change.findViewById(R.id.get_password_input_old_password)).setText("pass1234");
        click(change, R.id.change_password_get_password_now);
        waitFor(change::isFinishing);
        assertEquals("newpass77", server.userByPhone(PHONE).password);
        QiuJieDaApp app = (QiuJieDaApp) RuntimeEnvironment.getApplication();
        // After a successful change, the app keeps the new password and its token still resolves
        // to the same user.
        assertEquals("newpass77", app.getUserNameAndPasswd().get("password"));
        assertEquals(PHONE, server.userByToken(app.getUserToken()).phone);
    }

    @Test
    public void skin_downloadedFromTheStandIn_isTheBackgroundOfTheScreens() throws Exception {
        me.getView().findViewById(R.id.me_btn_skin).performClick();
        // Skin position 2 is chosen in the main screen's skin dialog.
        pick(first(dialog(main.get(), "background select"), AdapterView.class), 2);
        // the stand-in's skins are 20 px wide, the built-in background is not
        waitFor(() -> backgroundWidth(main.get()) == 20);
        // The downloaded skin is cached as a file under the skin path.
        assertTrue(new File(FileUtil.initSkinPath(), "bg_3_320x568.png").isFile());
        // A newly built settings screen takes its background from the same cached skin.
        assertEquals(20, backgroundWidth(Robolectric.buildActivity(SettingActivity.class).setup().get()));
    }

    @Test
    public void editRules_nicknameLengthPlaceBeforeSchoolAndUnknownProvince() throws Exception {
        EditUserInfoActivity edit = openEdit().get();
        EditText name = (EditText) edit.findViewById(R.id.me_input_nickname);
        // Eleven characters are refused with edituser_check_nick.
        name.setText("一二三四五六七八九十一");
        click(edit, R.id.edit_btn_save);
        assertEquals(string(R.string.edituser_check_nick), ShadowToast.getTextOfLatestToast());
        // A lone space is reported as no nickname entered.
        name.setText(" ");
        click(edit, R.id.edit_btn_save);
        assertEquals(string(R.string.nickname_not_input), ShadowToast.getTextOfLatestToast());

        // an unknown province: no city, so no school can be chosen
        chooseLocation(edit, 0, 0);
        // Province position 0 shows the unknown-location text.
        assertEquals(string(R.string.unknow_province_and_location), text(edit, R.id.me_edit_location));
        click(edit, R.id.me_edit_school);
        assertEquals(string(R.string.notification_setlect_location), ShadowToast.getTextOfLatestToast());
        // No school screen is started for an unknown province.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        // The location dialog fragment can still be found under its tag after the refusal.
        assertNotNull(edit.getSupportFragmentManager().findFragmentByTag("location select"));
    }

    @Test
    public void schoolList_filtersByCityAndType_andSaveWithAnExpiredTokenAsksToLogIn() throws Exception {
        EditUserInfoActivity edit = openEdit().get();
        // This is the same province and city as in the edit test, so the same schools are
        // expected.
        chooseLocation(edit, 2, 1);
        click(edit, R.id.me_edit_school);
        Intent toSchool = shadowOf(edit).getNextStartedActivityForResult().intent;
        SelectSchoolActivity select = Robolectric.buildActivity(SelectSchoolActivity.class, toSchool).setup().get();
        // All three pages load independently, so the wait holds until none of them is empty.
        waitFor(() -> !schools(select, 1).isEmpty() && !schools(select, 2).isEmpty() && !schools(select, 3).isEmpty());
        assertEquals(Arrays.asList("浦东新区明珠小学"), schools(select, 1));
        assertEquals(Arrays.asList("浦东新区建平中学"), schools(select, 2));
        // no senior school in Pudong here: the list offers "unknown school"
        assertEquals(Arrays.asList(string(R.string.location_unkonw_school)), schools(select, 3));
        // Position 1 is the first school after the header.
        pick(schoolList(select, 2), 1);
        // The result is delivered with RESULT_OK and the picker's result intent.
        shadowOf(edit).receiveResult(toSchool, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        // opened again, the school screen marks the chosen school
        click(edit, R.id.me_edit_school);
        SelectSchoolActivity again = Robolectric.buildActivity(SelectSchoolActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        // The row must be laid out before its selected mark can be read.
        waitFor(() -> row(schoolList(again, 2), "浦东新区建平中学") != null);
        assertEquals(View.VISIBLE, row(schoolList(again, 2), "浦东新区建平中学").findViewById(R.id.item_school_selected).getVisibility());

        ((QiuJieDaApp) RuntimeEnvironment.getApplication()).setUserToken("expired");
        ((EditText) edit.findViewById(R.id.me_input_nickname)).setText("改名");
        // Saving with a token the server does not know must send the app to the login screen.
        click(edit, R.id.edit_btn_save);
        TestSupport.started(LoginActivity.class);
        // The refused save leaves the stored name unchanged.
        assertEquals("小明", server.userByPhone(PHONE).name);
    }
}
