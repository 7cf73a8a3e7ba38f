/*
 * Robolectric tests that drive the sign-in screen against the test server and check three
 * outcomes: a good sign-in, a wrong password and locally rejected input. Each test fills both
 * fields and presses the login button through one helper. The test then checks the application's
 * login flag, the sessions the server's store holds, the toast that was shown and the activity
 * that was started next.
 */
package com.android.pwel.pwel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestCase {

    /**
     * Fills both fields and clicks login, so every call triggers a fresh attempt with whatever
     * text is given, including empty or blank strings.
     */
    private static void type(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.phone_edittext)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void signInStartsASessionAndReturnsHomeToItsTab() {
        LoginActivity login = startLogin();
        type(login, SEED_PHONE, SEED_PASSWORD);
        // Sign-in finishes asynchronously, so the session count and the started intent are only
        // checked once the application reports a login.
        waitFor(() -> PWApplication.getApplication().isLogin());
        assertEquals(1, server.store().sessions.size());
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is told through the "login" extra that it was reached by signing in.
        assertEquals("Yes", home.getStringExtra("login"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = startLogin();
        type(login, SEED_PHONE, "wrong");
        // The wrong password still reaches the server, so the toast text is the server's message
        // and not a local string.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(PWApplication.getApplication().isLogin());
        assertTrue(server.store().sessions.isEmpty());
    }

    @Test
    public void malformedInputIsRefusedWithoutARequest() {
        LoginActivity login = startLogin();
        type(login, "", SEED_PASSWORD);
        assertEquals(login.getString(R.string.input_phone_num), ShadowToast.getTextOfLatestToast());
        // A five-digit number fails the phone-format check rather than the empty check, which is
        // why a different resource string is expected.
        type(login, "12345", SEED_PASSWORD);
        assertEquals(login.getString(R.string.input_correct_phone_num), ShadowToast.getTextOfLatestToast());
        // A password of one space counts as no password.
        type(login, SEED_PHONE, " ");
        assertEquals(login.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
        // None of the three attempts may open a screen or create a session, which shows the checks
        // run before any request.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(server.store().sessions.isEmpty());
    }
}
