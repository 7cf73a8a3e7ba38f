package com.android.pwel.pwel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.pwel.pwel.profile.LoginActivity;
import com.android.pwel.pwel.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Base of the tests: the stand-in server on a free port, the app pointed at it. */
public abstract class ServerTestCase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(0);
        System.setProperty("pwel.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("pwel.server");
    }

    /** Sends the app's requests to a closed port, so each fails as a network error, until online(). */
    protected static void offline() {
        System.setProperty("pwel.server", "http://127.0.0.1:1");
    }

    protected void online() {
        System.setProperty("pwel.server", server.url());
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The seed user of stubs/server/data/users.json. */
    protected static final String SEED_PHONE = "13800000000";
    protected static final String SEED_PASSWORD = "123456";

    /** Signs the seed user in through the app's own sign-in screen. */
    protected void signIn() {
        signIn(SEED_PHONE, SEED_PASSWORD);
    }

    /**
     * Starts LoginActivity as the app does (LoginActivity.launch from a screen), types the phone
     * and password, clicks sign-in and waits until the app counts as signed in (profile saved,
     * the server's session cookie kept by NetworkRequest).
     */
    protected void signIn(String phone, String password) {
        LoginActivity login = startLogin();
        ((EditText) login.findViewById(R.id.phone_edittext)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(() -> PWApplication.getApplication().isLogin());
    }

    /** LoginActivity as a screen of the app opens it: LoginActivity.launch(screen, "HomeActivity"). */
    protected static LoginActivity startLogin() {
        Activity screen = screen();
        LoginActivity.launch(screen, "HomeActivity");
        return startedFrom(screen, LoginActivity.class);
    }

    /** The screen that `from` just started (asserted to be a `cls`), created and resumed. */
    protected static <T extends Activity> T startedFrom(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A plain screen to start others from, as the app's screens do. */
    protected static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
