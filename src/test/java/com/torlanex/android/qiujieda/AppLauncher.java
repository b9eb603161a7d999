/*
 * Starts the HTTP backend and looks up the launcher activity through the package manager. It then
 * walks up to five screens under Robolectric. Each activity is built and set up, and the main
 * looper is advanced four seconds of fake time so that replies and delayed posts land. The
 * activity's shown texts are printed, and the intent it started becomes the next screen. When the
 * image browser starts nothing, its guide is paged to the last picture and tapped to move on. The
 * finally block always stops the server, even when a screen throws.
 */
package com.torlanex.android.qiujieda;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torlanex.android.qiujieda.view.myquestion.ImageBrowserActivity;

import java.time.Duration;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part (not a test: `mvn test -Dtest=AppLauncher`): starts the backend stand-in, launches the
 * manifest's launcher activity under Robolectric and prints what each screen shows, following each
 * screen to the one it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) takes the first launcher match; an empty result throws
            // IndexOutOfBoundsException, so the manifest must declare a launcher activity for this
            // package.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            // The cap of five stops screens that keep starting each other; a null intent ends the
            // walk early when a screen starts nothing.
            for (int screen = 0; screen < 5 && next != null; screen++) {
                // asSubclass throws ClassCastException if the started component is not an
                // Activity, so only activity intents can be followed.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                System.out.println("== " + type.getSimpleName());
                for (String text : TestSupport.visibleTexts(activity.getWindow().getDecorView())) {
                    System.out.println("   " + text);
                }
                // Reading the next started intent also removes it from the recorded list, so each
                // intent is followed once.
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null && activity instanceof ImageBrowserActivity) {
                    next = tapThroughGuide((ImageBrowserActivity) activity);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** As a person would: page to the guide's last picture and tap it. */
    private static Intent tapThroughGuide(ImageBrowserActivity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.my_question_pager);
        // Passing false turns off smooth scrolling, so the page change is complete after the
        // single idle that follows.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment page : guide.getSupportFragmentManager().getFragments()) {
            // The visible page is matched by a fragment tag ending in ":" plus the current index;
            // with five pages the last one's tag ends in ":4". A page without a tag would throw
            // here.
            if (page.getView() != null && page.isVisible()
                    && page.getTag().endsWith(":" + pager.getCurrentItem())) {
                page.getView().findViewById(R.id.my_question_photo_preview).performClick();
            }
        }
        // Null when the tap started nothing, which ends the walk in launch.
        return shadowOf(guide).getNextStartedActivity();
    }
}
