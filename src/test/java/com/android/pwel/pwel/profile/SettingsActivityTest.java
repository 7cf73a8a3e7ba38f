/*
 * Robolectric tests of the settings screen against the test server. Signed in, the reminder
 * checkbox follows the server's user record, clicking it updates that record and toasts, and
 * sign-out goes back to the home screen. Signed out, the reminder row is hidden, the update and
 * rate rows act, and feedback is stored on the server once a phone number enables its commit
 * button. Each test starts with open().
 */
package com.android.pwel.pwel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.pwel.pwel.FeedBackActivity;
import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;
import com.android.pwel.pwel.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ServerTestCase {

    /**
     * Launches through SettingsActivity.launch with "HomeActivity" as the caller name, then asks
     * startedFrom for the running SettingsActivity, so the launch path is exercised and not
     * bypassed.
     */
    private SettingsActivity open() {
        Activity screen = screen();
        SettingsActivity.launch(screen, "HomeActivity");
        return startedFrom(screen, SettingsActivity.class);
    }

    @Test
    public void reminderSwitchFollowsTheServerAndSignOutGoesHome() {
        // The record is fetched before signing in so the later condition reads the live field; the
        // test relies on user 1 being the one signIn signs in.
        Store.User me = server.store().userById(1);
        signIn();
        SettingsActivity settings = open();
        CheckBox box = (CheckBox) settings.findViewById(R.id.checkbox);
        // The box mirrors the server's setting, which arrives asynchronously, so the click waits
        // until it shows checked; clicking earlier could toggle the wrong starting value.
        waitFor(box::isChecked);
        box.performClick();
        // Unchecking must reach the server (the stored field becomes 0) and then show the
        // cancel_notification toast.
        waitFor(() -> me.allowPregnancyReminder == 0);
        waitFor(() -> settings.getString(R.string.cancel_notification).equals(ShadowToast.getTextOfLatestToast()));

        // Sign-out is checked right after the click: the login flag is already cleared and
        // HomeActivity is the next started activity.
        settings.findViewById(R.id.quit).performClick();
        assertFalse(PWApplication.getApplication().isLogin());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutSettingsHideTheReminderAndSendFeedback() {
        // No signIn here, which is why the notification row must be GONE.
        SettingsActivity settings = open();
        assertEquals(View.GONE, settings.findViewById(R.id.notification).getVisibility());
        settings.findViewById(R.id.update).performClick();
        waitFor(() -> settings.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.support_layout).performClick();
        assertEquals("market://details?id=com.android.pwel.pwel", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.yijianfankui).performClick();
        FeedBackActivity feedback = startedFrom(settings, FeedBackActivity.class);
        View commit = feedback.findViewById(R.id.commit);
        ((EditText) feedback.findViewById(R.id.content)).setText("希望多些菜谱");
        // Content alone, then content plus a QQ text, keep commit disabled; only the phone number
        // enables it.
        assertFalse(commit.isEnabled());
        ((EditText) feedback.findViewById(R.id.qq)).setText("12ab");
        assertFalse(commit.isEnabled());
        ((EditText) feedback.findViewById(R.id.phone)).setText("13912345678");
        assertTrue(commit.isEnabled());
        commit.performClick();
        waitFor(feedback::isFinishing);
        // Index 0 is this submission only if the store starts without suggestions; the QQ text is
        // not compared.
        Store.Suggestion sent = server.store().suggestions.get(0);
        assertEquals("希望多些菜谱", sent.content);
        assertEquals("13912345678", sent.phone);
    }
}
