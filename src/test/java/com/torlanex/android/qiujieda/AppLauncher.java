package com.torlanex.android.qiujieda;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            for (int screen = 0; screen < 5 && next != null; screen++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                System.out.println("== " + type.getSimpleName());
                for (String text : TestSupport.visibleTexts(activity.getWindow().getDecorView())) {
                    System.out.println("   " + text);
                }
                next = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }
}
