/*
 * Robolectric tests for login, registration, password recovery and expired-session handling, which
 * type into the real screens, click their buttons, then check toasts, result codes and the records
 * of one BackendServer shared by the whole class. Success on these screens is signalled with
 * result code 102. Where screens chain, the test reads that code from the finishing screen and
 * hands it to the caller through receiveResult, so the caller finishes in turn. Network replies
 * arrive asynchronously, so each step waits with waitFor before asserting.
 */
package com.torlanex.android.qiujieda.view.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.view.me.InviteFriendsActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.torlanex.android.qiujieda.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, recover the password and session expiry, through the real screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Started once for the class, so users, passwords and tokens carry over between tests. For
     * example, recovery leaves 13800000002 with a new password, and register_refusesAKnownPhone
     * only needs that phone to exist.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static QiuJieDaApp app() {
        return (QiuJieDaApp) RuntimeEnvironment.getApplication();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Fills in phone and password and clicks login without waiting for the reply, so each caller
     * waits for the outcome it expects.
     */
    private static LoginActivity login(String phone, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        type(login, R.id.login_input_phonenum, phone);
        type(login, R.id.login_input_password, password);
        login.findViewById(R.id.login_login_now).performClick();
        return login;
    }

    @Test
    public void logIn_savesTheTokenAndAnswers102() throws Exception {
        final LoginActivity login = login("13800000001", "pass1234");
        // Login finishes the screen only after the server has replied, so the test polls until it
        // is finishing.
        waitFor(login::isFinishing);
        assertEquals(102, shadowOf(login).getResultCode());
        String token = app().getUserToken();
        assertEquals("13800000001", server.userByToken(token).phone);
    }

    @Test
    public void logIn_refusesAWrongPasswordAndEmptyFields() throws Exception {
        final LoginActivity login = login("13800000001", "wrong-pass");
        // A wrong password is rejected by the server, which means the toast only appears after the
        // reply arrives.
        waitFor(() -> string(R.string.login_input_right_phone_and_psw).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());
        assertNull(app().getUserToken());

        type(login, R.id.login_input_password, "");
        login.findViewById(R.id.login_login_now).performClick();
        // The empty-field check happens before any request is sent, which is why the toast can be
        // asserted here without waiting.
        assertEquals(string(R.string.login_phonenum_passwd_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void register_fromLogin_withCodeAndInviteCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.login_register).performClick();
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), toRegister.intent.getComponent().getClassName());

        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
        // The terms link opens UserStipulationActivity for a result, and the phone field is not
        // needed for it.
        register.findViewById(R.id.register_terms).performClick();
        assertEquals(UserStipulationActivity.class.getName(),
                shadowOf(register).getNextStartedActivityForResult().intent.getComponent().getClassName());

        final String phone = "13900000007";
        type(register, R.id.register_input_phonenum, phone);
        register.findViewById(R.id.register_get_verification_code).performClick();
        // The server records each SMS code by phone and purpose, and the test reads the code back
        // to type it in.
        waitFor(() -> server.smsCode(phone, "register") != null);
        type(register, R.id.register_input_verification_code, server.smsCode(phone, "register"));
        type(register, R.id.register_input_password, "abc123");
        register.findViewById(R.id.register_register_now).performClick();
        // A successful registration logs the new user in and then opens the invite-code screen for
        // a result.
        waitFor(() -> shadowOf(register).peekNextStartedActivityForResult() != null);
        assertEquals(server.userByPhone(phone), server.userByToken(app().getUserToken()));

        ShadowActivity.IntentForResult toInvite = shadowOf(register).getNextStartedActivityForResult();
        final InputInviteCodeActivity invite = Robolectric.buildActivity(InputInviteCodeActivity.class, toInvite.intent).setup().get();
        // The inviter's coins are read first so that the award can be checked as a difference.
        int inviterCoins = server.userByPhone("13800000001").coin;
        type(invite, R.id.input_invite_code_input_code, "QJD001");
        invite.findViewById(R.id.input_invite_code_ok).performClick();
        waitFor(invite::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        assertEquals("13800000001", server.userByPhone(phone).invitedBy);
        // QJD001 is the code of 13800000001, and using it adds 10 coins to that account.
        assertEquals(inviterCoins + 10, server.userByPhone("13800000001").coin);

        // Handing RESULT_OK back from the invite screen finishes registration with 102, which
        // login then passes on with the same code.
        shadowOf(register).receiveResult(toInvite.intent, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
        assertEquals(102, shadowOf(register).getResultCode());
        shadowOf(login).receiveResult(toRegister.intent, 102, null);
        assertTrue(login.isFinishing());
        assertEquals(102, shadowOf(login).getResultCode());
    }

    @Test
    public void register_refusesAKnownPhone() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_input_phonenum, "13800000002");
        register.findViewById(R.id.register_get_verification_code).performClick();
        waitFor(() -> string(R.string.volleybase_has_register).equals(ShadowToast.getTextOfLatestToast()));
        // A phone that is already registered gets the toast, and no code is ever recorded for it.
        assertNull(server.smsCode("13800000002", "register"));
    }

    @Test
    public void recoverPassword_fromLogin_setsTheNewPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.login_forget_password).performClick();
        ShadowActivity.IntentForResult toGet = shadowOf(login).getNextStartedActivityForResult();

        final GetPasswordActivity get = Robolectric.buildActivity(GetPasswordActivity.class, toGet.intent).setup().get();
        final String phone = "13800000002";
        type(get, R.id.get_password_input_phonenum, phone);
        get.findViewById(R.id.get_password_get_verification_code).performClick();
        // Recovery codes are recorded under the forgetpassword purpose, which keeps them separate
        // from registration codes.
        waitFor(() -> server.smsCode(phone, "forgetpassword") != null);
        type(get, R.id.get_password_input_verification_code, server.smsCode(phone, "forgetpassword"));
        type(get, R.id.get_password_input_password, "newpass99");
        get.findViewById(R.id.get_password_get_password_now).performClick();
        waitFor(get::isFinishing);
        assertEquals(102, shadowOf(get).getResultCode());
        assertEquals("newpass99", server.userByPhone(phone).password);
        // After the reset, the user is also logged in with a token that belongs to that phone.
        assertEquals(phone, server.userByToken(app().getUserToken()).phone);
    }

    @Test
    public void sessionExpiry_opensLogin_thenTheScreenRepeatsItsRequest() throws Exception {
        app().setUserToken("expired-token");
        final InviteFriendsActivity screen = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        // The screen's first request fails on the expired token, so it clears the token and opens
        // login with request code 101.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toLogin = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(101, toLogin.requestCode);
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertNull(app().getUserToken());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        type(login, R.id.login_input_phonenum, "13800000001");
        type(login, R.id.login_input_password, "pass1234");
        login.findViewById(R.id.login_login_now).performClick();
        waitFor(login::isFinishing);
        Intent result = shadowOf(login).getResultIntent();
        // The screen needs a result intent in order to repeat its request, so a null one would
        // stop the retry.
        assertNotNull(result);

        // Passing the login result back makes the screen send its request again, and this time it
        // shows the invite code QJD001.
        shadowOf(screen).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), result);
        final TextView code = (TextView) screen.findViewById(R.id.my_invite_code);
        waitFor(() -> code.getText().toString().contains("QJD001"));
    }
}
