/*
 * Robolectric tests for registration, opened from the sign-in screen and run against the test
 * server. The happy path sends a captcha answer from a popup, gets an SMS code into the store,
 * registers and signs in. The two other tests pre-seed an SMS code so they can go straight to the
 * register button. Failure cases are recognized by the toast text, by whether the store holds an
 * SMS code or a user for the phone, and by the application's login flag. Server routes are
 * overridden to return empty answers for the register and sign-in requests in turn.
 */
package com.android.pwel.pwel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;
import com.android.pwel.pwel.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTestCase {
    /**
     * A number the seeded store does not hold, so registering it can succeed.
     */
    private static final String PHONE = "13900000001";

    /**
     * Also checks that the sign-in screen's register link starts registration.
     */
    private RegisterActivity openFromLogin() {
        LoginActivity login = startLogin();
        login.findViewById(R.id.register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private static void text(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    /** Waits for the captcha image the dialog asked for, then types the given answer. */
    private void answerCaptcha(PopupWindow popup, boolean right) {
        // Captchas are keyed by phone number. A wrong answer is "0", and a right one is whatever
        // the server generated.
        Store store = server.store();
        waitFor(() -> store.captchas.containsKey(PHONE));
        text(popup.getContentView(), R.id.editText, right ? store.captchas.get(PHONE) : "0");
        popup.getContentView().findViewById(R.id.commit).performClick();
    }

    @Test
    public void registerWithCaptchaAndSmsCodeCreatesTheAccountAndSignsIn() {
        RegisterActivity register = openFromLogin();
        assertEquals("注册", ((TextView) register.findViewById(R.id.register_text)).getText().toString());
        text(register.getWindow().getDecorView(), R.id.phone_edittext, PHONE);

        register.findViewById(R.id.send_verification).performClick();
        // The captcha popup is the most recent popup window, and the test keeps using it for both
        // answers.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        answerCaptcha(popup, false);
        waitFor(() -> "图形验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A wrong captcha must not cause an SMS code to be sent.
        assertTrue(server.store().smsCodes.isEmpty());

        answerCaptcha(popup, true);
        waitFor(() -> !popup.isShowing());
        String sms = server.store().smsCodes.get(PHONE);
        assertNotNull(sms);
        // After a code is sent the send button is disabled.
        assertFalse(register.findViewById(R.id.send_verification).isEnabled());

        text(register.getWindow().getDecorView(), R.id.password_edittext, "secret");
        // Picks a code that cannot match: if the real code is "000000", "111111" is typed instead.
        text(register.getWindow().getDecorView(), R.id.verification, "000000".equals(sms) ? "111111" : "000000");
        register.findViewById(R.id.register).performClick();
        waitFor(() -> "短信验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(server.store().userByPhone(PHONE));

        text(register.getWindow().getDecorView(), R.id.verification, sms);
        register.findViewById(R.id.register).performClick();
        // Success finishes registration, opens home with the same "login" extra as sign-in, and
        // leaves the new account signed in with the password it was given.
        waitFor(() -> register.isFinishing());
        assertEquals("secret", server.store().userByPhone(PHONE).password);
        assertTrue(PWApplication.getApplication().isLogin());
        Intent home = shadowOf(register).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Yes", home.getStringExtra("login"));
    }

    @Test
    public void registeredPhoneIsRefusedAndAgreementLinkOpensIt() {
        RegisterActivity register = openFromLogin();
        // A valid code is planted for the seeded phone, so only the already-registered check can
        // refuse the request.
        server.store().smsCodes.put(SEED_PHONE, "123456");
        text(register.getWindow().getDecorView(), R.id.phone_edittext, SEED_PHONE);
        text(register.getWindow().getDecorView(), R.id.verification, "123456");
        text(register.getWindow().getDecorView(), R.id.password_edittext, "x");
        register.findViewById(R.id.register).performClick();
        waitFor(() -> "该手机号已注册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(PWApplication.getApplication().isLogin());

        TextView agreement = (TextView) register.findViewById(R.id.user_agreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        assertEquals(UserProActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyAnswersToRegisterAndItsSignInAreShownAsFailures() {
        RegisterActivity register = openFromLogin();
        // A planted code lets the form pass the SMS check without the captcha step.
        server.store().smsCodes.put(PHONE, "123456");
        text(register.getWindow().getDecorView(), R.id.phone_edittext, PHONE);
        text(register.getWindow().getDecorView(), R.id.verification, "123456");
        text(register.getWindow().getDecorView(), R.id.password_edittext, "secret");
        // Registration answers with nothing, which must show the register-failed toast.
        server.override("/account/regist/", req -> null);
        register.findViewById(R.id.register).performClick();
        waitFor(() -> "注册失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // With the register route back to normal, the account is created. Only the sign-in that
        // follows gets an empty answer.
        server.override("/account/regist/", null);
        server.override("/account/signin/", req -> null);
        register.findViewById(R.id.register).performClick();
        waitFor(() -> "登录失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The account exists with its password, yet the screen stays open because the sign-in step
        // failed.
        assertEquals("secret", server.store().userByPhone(PHONE).password);
        assertFalse(register.isFinishing());
    }
}
