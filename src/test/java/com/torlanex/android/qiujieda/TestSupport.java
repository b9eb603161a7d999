/*
 * Holds helpers that the tests and the launcher share. A polling loop pumps the main looper until
 * a condition holds, and a recursive walk gathers the texts that are shown. An HTTP login stores
 * the token and credentials in the application. A wait finds a given started screen, and a
 * teardown destroys built activities in reverse order. started is built on waitFor, so every wait
 * has the same fifteen-second limit.
 */
package com.torlanex.android.qiujieda;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests and the launcher: waits for Volley's answers and reads what a screen shows. */
public final class TestSupport {

    /**
     * A private constructor; the class has only static members.
     */
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, not looper time, because the replies come from real
        // background threads; it is 15000 ms from the first call.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs the callbacks those threads posted before the condition is
            // checked. A condition that turns true on the last pass still returns before the
            // timeout test.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // The short sleep gives the background threads time between polls instead of spinning
            // the CPU.
            Thread.sleep(20);
        }
    }

    /** The texts of the shown TextViews (buttons and inputs included) under a view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible or is detached, so whole
        // hidden subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty text falls back to the hint, so an empty input reports its placeholder; a
            // view with neither adds nothing.
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // Children are visited in index order, so texts come out in depth-first, top-to-bottom
        // layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Logs a seed user in at the backend stand-in and keeps the token in the app, as LoginActivity does. */
    public static String logIn(String phone, String password) throws Exception {
        // Posts the credentials as a JSON body to the login route and reads the JSON reply.
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://appapi.example:8080/userservicev1/api/customer/login.json").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("phonenumber", phone).put("password", password).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws IOException on an HTTP error status, so a refused login fails the
        // caller before anything is stored.
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream, which ends the copy loop.
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
        }
        // The token is the reply's "payload" string; getString throws JSONException when it is
        // absent, again before the app is changed.
        String token = new JSONObject(body.toString("UTF-8")).getString("payload");
        QiuJieDaApp app = (QiuJieDaApp) RuntimeEnvironment.getApplication();
        app.setUserToken(token);
        app.setUserNameAndPasswd(phone, password);
        return token;
    }

    /** Waits for the app to start the given screen (screens are recorded app-wide, others pass by). */
    public static android.content.Intent started(final Class<?> screen) throws Exception {
        final android.content.Intent[] found = new android.content.Intent[1];
        waitFor(() -> {
            // Every poll takes one intent off the application-wide record; intents for other
            // screens are dropped, so a later wait cannot find them.
            android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                // The one-slot array carries the match out of the lambda, which can only capture
                // effectively final locals.
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Destroys the screens a test built, newest first, which unregisters them from the EventBus. */
    public static void destroyAll(List<ActivityController<?>> built) {
        // Going from the last index to 0 destroys later screens before the ones that started them.
        for (int i = built.size() - 1; i >= 0; i--) {
            // A RuntimeException from one destroy is swallowed, so the remaining screens are still
            // torn down.
            try {
                built.get(i).destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
