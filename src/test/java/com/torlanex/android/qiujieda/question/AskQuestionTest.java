/*
 * Tests the photo-question flow end to end under Robolectric, against one local backend server
 * shared by every test in the class. Each test logs in and goes from the home tab to the grade and
 * subject screen. The test then plays the system camera or the gallery: it writes a JPEG where the
 * app asked for one and hands back a result. The crop screen submits the photo, and the test
 * checks both the next screen's intent and what the server stored. selectScreen builds the subject
 * screen, photograph answers its camera intent and builds the crop screen, and askUntilCrop chains
 * the two.
 */
package com.torlanex.android.qiujieda.question;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.TestSupport;
import com.torlanex.android.qiujieda.component.camera.BlurDialog;
import com.torlanex.android.qiujieda.component.camera.CameraActivityNew;
import com.torlanex.android.qiujieda.component.camera.CameraInterfaceNew;
import com.torlanex.android.qiujieda.component.camera.CropActivity;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.askquestion.AskQuestionSelectSubjectActivity;
import com.torlanex.android.qiujieda.view.myquestion.MyQuestionDetailsActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.QuestionApi;

import static com.torlanex.android.qiujieda.TestSupport.started;
import static com.torlanex.android.qiujieda.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo questions: grade and subject, camera, crop, sharpness check, send. */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest {

    /**
     * Static and started once for the class, so questions added by one test are still there in the
     * next; the blurred-photo test counts before and after instead of expecting a fixed total.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void device() {
        // Runs before each test: it registers a back-facing camera at index 0 for ShadowCamera and
        // installs MediaScanner under the media authority, so both the camera and the media lookup
        // have something to answer.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The device's media scanner, which Android asks about a camera intent's file:// output
     * (targetSdk 22): it keeps the file's own URI. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining operations do nothing: onCreate reports success, queries and type lookups
         * return null, and writes touch zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private static QiuJieDaApp app() {
        // Cast to the app's own class so tests can reach its setters, such as setUseSystemCamera.
        return (QiuJieDaApp) RuntimeEnvironment.getApplication();
    }

    /** The other app's part: a JPEG photo of text (sharp) or of a soft gradient (blurred). */
    static void writePhoto(String path, boolean sharp) throws Exception {
        BufferedImage im = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        // Draws a grey ramp one column at a time: column x gets level 200 + x/8, so it runs from
        // 200 at x = 0 to 249 at x = 399 and stays inside Color's 0..255 range.
        for (int x = 0; x < 400; x++) {
            g.setColor(new Color(200 + x / 8, 200 + x / 8, 200 + x / 8));
            g.drawLine(x, 0, x, 300);
        }
        // Only the sharp variant adds black text, on baselines y = 60, 120, 180 and 240 (the loop
        // stops before 300); without it the picture is just the smooth ramp that the sharpness
        // check should flag as blurred.
        if (sharp) {
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
            for (int y = 60; y < 300; y += 60) g.drawString("x + 2 = 5", 20, y);
        }
        // Creates the parent folders first, because the path the app hands out may point into a
        // directory that does not exist yet, and ImageIO would fail to open the file.
        new File(path).getParentFile().mkdirs();
        ImageIO.write(im, "jpg", new File(path));
    }

    /** Home → ask: the grade and subject screen. */
    private static ActivityController<AskQuestionSelectSubjectActivity> selectScreen(boolean systemCamera) throws Exception {
        // true makes the subject buttons fire the system camera intent; false opens the in-app
        // CameraActivityNew, as the third test shows.
        app().setUseSystemCamera(systemCamera);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.home_btn_ask_question).performClick();
        Intent toSelect = started(AskQuestionSelectSubjectActivity.class);
        // The subject screen is built from the very intent home sent, so any extras it carries
        // reach the screen.
        return Robolectric.buildActivity(AskQuestionSelectSubjectActivity.class, toSelect).setup();
    }

    /** Does the system camera's part for a camera intent the app started, and builds the crop screen. */
    private static ActivityController<CropActivity> photograph(Activity from, boolean sharp) throws Exception {
        // Takes the next for-result intent recorded on from, which must be the image-capture
        // request the subject click just made.
        ShadowActivity.IntentForResult camera = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // EXTRA_OUTPUT is the location where the app expects the photo; writing a real JPEG there
        // is what gives the crop screen a file to load.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(out.getPath(), sharp);
        // The result comes back with RESULT_OK and null data, as from a camera that wrote straight
        // to EXTRA_OUTPUT, so the app has to rely on the path it chose itself.
        shadowOf(from).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent toCrop = started(CropActivity.class);
        return Robolectric.buildActivity(CropActivity.class, toCrop).setup().visible();
    }

    /** Home → ask → junior math → the system camera → the crop screen. */
    private static CropActivity askUntilCrop(boolean sharp) throws Exception {
        AskQuestionSelectSubjectActivity select = selectScreen(true).get();
        // Junior math: the first test checks for grade "junior" and subject "math" on the server.
        select.findViewById(R.id.askquestion_js_math).performClick();
        return photograph(select, sharp).get();
    }

    @Test
    public void askWithAPhoto_sharpPictureIsSentAndShownAsSearching() throws Exception {
        TestSupport.logIn("13800000001", "pass1234");
        CropActivity crop = askUntilCrop(true);
        // With a sharp photo, OK goes straight to the details screen and no blur dialog appears.
        crop.findViewById(R.id.crop_btn_ok).performClick();
        Intent toDetails = started(MyQuestionDetailsActivity.class);
        assertTrue(toDetails.getBooleanExtra("showSearching", false));
        List<QuestionApi.Question> mine = server.api(QuestionApi.class).questionsOf("13800000001");
        // The first entry of this user's server list is taken as the question just asked.
        QuestionApi.Question asked = mine.get(0);
        // The details intent carries the new question's id as "problemid" inside its
        // "questioninfo" bundle.
        assertEquals(asked.id, toDetails.getBundleExtra("questioninfo").getString("problemid"));
        assertEquals("junior", asked.grade);
        assertEquals("math", asked.subject);
        // More than 1000 bytes means a real JPEG reached the server, not an empty body.
        assertTrue(server.api(QuestionApi.class).upload(asked.imageUrl).length > 1000);

        MyQuestionDetailsActivity details = Robolectric.buildActivity(MyQuestionDetailsActivity.class, toDetails).setup().get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.my_question_details_searching_layout).getVisibility());
        // Each poll moves the main looper's clock forward 2 s so the screen's repeated request can
        // run; polling stops once the searching layout is GONE.
        waitFor(() -> {   // the screen asks again every 2 s while the question is searched
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return details.findViewById(R.id.my_question_details_searching_layout).getVisibility() == View.GONE;
        });
        ListView results = (ListView) details.findViewById(R.id.result_details_answer_list);
        // The server returns two search results for this question.
        assertEquals(2, results.getAdapter().getCount());
    }

    @Test
    public void blurredPicture_offersRetakeThenSubmitAnyway() throws Exception {
        TestSupport.logIn("13800000002", "abc12345");
        // Taken before asking, because the shared server may already hold questions from other
        // tests.
        int before = server.api(QuestionApi.class).questionsOf("13800000002").size();
        ActivityController<AskQuestionSelectSubjectActivity> select = selectScreen(true);
        // Senior physics, which the last asserts check on the stored question.
        select.get().findViewById(R.id.askquestion_hs_physics).performClick();
        ActivityController<CropActivity> first = photograph(select.get(), false);
        CropActivity crop = first.get();
        crop.findViewById(R.id.crop_btn_ok).performClick();
        BlurDialog blur = blurDialog(crop);
        // The negative button of the blur dialog means retake.
        blur.getDialog().findViewById(com.lm.android.librarys.styled_dialogs_library.R.id.sdl__negative_button).performClick();

        // retake: back to the subject screen (singleTop, onNewIntent), which opens the camera again
        Intent back = started(AskQuestionSelectSubjectActivity.class);
        assertTrue(back.getBooleanExtra("retakepicture", false));
        assertTrue(crop.isFinishing());
        first.destroy();   // the system ends the finished screen
        // Delivers the retake intent to the existing subject screen instead of building a new one;
        // that screen then opens the camera again, so photograph finds a fresh capture request on
        // it.
        select.newIntent(back);
        // The second photo is blurred as well, so the dialog appears again and the submit-anyway
        // path can be pressed.
        crop = photograph(select.get(), false).get();
        crop.findViewById(R.id.crop_btn_ok).performClick();
        blur = blurDialog(crop);
        // The positive button submits the blurred photo anyway.
        blur.getDialog().findViewById(com.lm.android.librarys.styled_dialogs_library.R.id.sdl__positive_button).performClick();
        started(MyQuestionDetailsActivity.class);
        List<QuestionApi.Question> mine = server.api(QuestionApi.class).questionsOf("13800000002");
        // Exactly one question was added, so the retaken first photo was never sent.
        assertEquals(before + 1, mine.size());
        assertEquals("senior", mine.get(0).grade);
        assertEquals("physics", mine.get(0).subject);
    }

    /** Waits for the app to start a screen of this class (the started list is the whole app's:
     * screens left open may start others meanwhile). */
    private static BlurDialog blurDialog(CropActivity crop) throws Exception {
        // Polls crop's support fragment manager for the fragment tagged "blur_dialog_show", since
        // the sharpness check can finish after the click returns; the lookup is then repeated for
        // the cast.
        waitFor(() -> crop.getSupportFragmentManager().findFragmentByTag("blur_dialog_show") != null);
        return (BlurDialog) crop.getSupportFragmentManager().findFragmentByTag("blur_dialog_show");
    }

    @Test
    public void inAppCamera_previewFocusFlashAndShutter_thenAPictureFromTheGallery() throws Exception {
        TestSupport.logIn("13800000001", "pass1234");
        // Reports a camera flash on the device so the flash button has a flash to toggle.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        AskQuestionSelectSubjectActivity select = selectScreen(false).get();
        select.findViewById(R.id.askquestion_primary_math).performClick();
        Intent toCamera = started(CameraActivityNew.class);

        CameraActivityNew cam = Robolectric.buildActivity(CameraActivityNew.class, toCamera).setup().visible().get();
        SurfaceView surface = (SurfaceView) cam.findViewById(R.id.camera_surfaceview);
        // Robolectric never creates the surface on its own; calling surfaceCreated on every
        // registered callback is what lets the camera code start the preview.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        waitFor(() -> {   // the camera opens on its own thread; the preview starts once the surface is there
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Non-null parameters from the CameraInterfaceNew singleton are the sign that the
            // camera was opened.
            return CameraInterfaceNew.getInstance().getCameraParams() != null;
        });
        assertEquals(ImageFormat.JPEG, CameraInterfaceNew.getInstance().getCameraParams().getPictureFormat());
        // The flash toggle must leave the camera screen open.
        cam.findViewById(R.id.photograph_flash).performClick();
        assertFalse(cam.isFinishing());
        cam.findViewById(R.id.btn_shutter).performClick();
        assertFalse(cam.findViewById(R.id.btn_shutter).isClickable());   // a capture is under way

        // the picker: the crop screen opens the gallery; the test answers with a photo file
        cam.findViewById(R.id.photograph_picker).performClick();
        Intent toCrop = started(CropActivity.class);
        // The picker leads to the crop screen with "getPhotoFromGallery" set, and the crop screen
        // itself then asks the gallery for a photo.
        assertTrue(toCrop.getBooleanExtra("getPhotoFromGallery", false));
        ActivityController<CropActivity> cropController = Robolectric.buildActivity(CropActivity.class, toCrop).setup().visible();
        CropActivity crop = cropController.get();
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(app().getExternalFilesDir(null), "gallery.jpg");
        writePhoto(photo.getPath(), true);
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // lays the picture out
        crop.findViewById(R.id.crop_btn_ok).performClick();
        started(MyQuestionDetailsActivity.class);
        // Grade "primary" comes from the primary math button pressed on the subject screen.
        assertEquals("primary", server.api(QuestionApi.class).questionsOf("13800000001").get(0).grade);
    }
}
