/*
 * Exercises the change-password screen against the stub server. type fills the three fields and
 * taps save, and each test then reads the latest toast or the password stored on the server.
 * Sign-in state decides the path: without signIn the screen finishes at once and sends the user to
 * LoginActivity.
 */
package com.android.pwel.pwel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends ServerTestCase {

    private static void type(Activity a, String old, String now, String again) {
        ((EditText) a.findViewById(R.id.old_password_text)).setText(old);
        ((EditText) a.findViewById(R.id.new_password_text)).setText(now);
        ((EditText) a.findViewById(R.id.check_password)).setText(again);
        // Each call taps save, so only the toast of the latest check can be read afterwards.
        a.findViewById(R.id.save).performClick();
    }

    private ChangePasswordActivity open() {
        Activity screen = screen();
        ChangePasswordActivity.launch(screen);
        return startedFrom(screen, ChangePasswordActivity.class);
    }

    @Test
    public void changesThePasswordOnTheServer() {
        signIn();
        ChangePasswordActivity page = open();
        type(page, SEED_PASSWORD, "654321", "654321");
        waitFor(page::isFinishing);
        assertEquals("654321", server.store().userByPhone(SEED_PHONE).password);
        assertEquals(page.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checksFieldsAndShowsTheServersRefusal() {
        signIn();
        ChangePasswordActivity page = open();
        // The local checks run in this order: empty old password, empty new password, mismatched
        // repeat. Each case breaks only its own rule.
        type(page, "", "1", "1");
        assertEquals(page.getString(R.string.old_password), ShadowToast.getTextOfLatestToast());
        type(page, "x", "", "");
        assertEquals(page.getString(R.string.new_password), ShadowToast.getTextOfLatestToast());
        type(page, "x", "1", "2");
        assertEquals(page.getString(R.string.input_same_new_password), ShadowToast.getTextOfLatestToast());
        // Only a complete, matching form reaches the server. It refuses a wrong old password with
        // the toast text awaited here, and the stored password stays unchanged.
        type(page, "wrong", "1", "1");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SEED_PASSWORD, server.store().userByPhone(SEED_PHONE).password);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        signIn();
        ChangePasswordActivity page = open();
        page.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity forget = startedFrom(page, ForgetPasswordActivity.class);
        // The code is seeded in the stub store so the reset form's verification passes.
        server.store().smsCodes.put(SEED_PHONE, "246810");
        ((EditText) forget.findViewById(R.id.phone_edittext)).setText(SEED_PHONE);
        ((EditText) forget.findViewById(R.id.verification)).setText("246810");
        ((EditText) forget.findViewById(R.id.password_edittext)).setText("newpass");
        forget.findViewById(R.id.commit).performClick();
        waitFor(forget::isFinishing);
        assertEquals("newpass", server.store().userByPhone(SEED_PHONE).password);
    }

    @Test
    public void signedOutUserIsSentToSignIn() {
        ChangePasswordActivity page = open();
        // Signed out, the screen finishes immediately, and the sign-in intent's target-class extra
        // names this screen.
        assertTrue(page.isFinishing());
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getStringExtra(LoginActivity.TARGET_CLASS_KEY));
    }
}
