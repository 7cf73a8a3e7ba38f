/*
 * Robolectric tests for the profile tab of the home screen, signed out and signed in. Each test
 * builds home, switches to the fourth tab and inspects the tab4 view. When signed in, the tab must
 * first show the seeded name before the tests check its contents. The started intents are taken
 * one at a time to check which screen each row opens. A local broadcast drives the unread-message
 * dot, and the due-date test checks the server's store, the tab after a refresh, and the cached
 * profile.
 */
package com.android.pwel.pwel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;
import com.android.pwel.pwel.photoview.SimpleSampleActivity;
import com.android.pwel.pwel.server.Store;
import com.android.pwel.pwel.util.AndTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends ServerTestCase {

    /**
     * Kept so that later steps can read started intents from home and pause and resume it.
     */
    private ActivityController<HomeActivity> home;

    /** The home screen on its 我的 tab. */
    private View profileTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((TabHost) home.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        return home.get().findViewById(R.id.tab4);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Removes the intent it returns, so consecutive clicks are checked in order and a click that
     * started nothing fails here.
     */
    private String next() {
        return shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signedOutTabOffersSignIn() {
        View tab = profileTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_login_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.people_information_layout).getVisibility());
        // Signed out, each of these rows leads to sign-in instead of its own screen.
        for (int id : new int[] {R.id.profile_login_tv, R.id.mine_health_layout, R.id.change_production_time_layout}) {
            tab.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), next());
        }
    }

    @Test
    public void signedInTabShowsTheServersProfileAndOpensEachRow() {
        Store.User me = server.store().userByPhone(SEED_PHONE);
        // The due date is 100 days ahead, in seconds. The tab is expected to show the asserted
        // week label and the date formatted by AndTools.
        me.preProduction = System.currentTimeMillis() / 1000 + 100 * 24 * 3600;
        me.avatar = "http://app-api.example/avatar/?img=me.png";
        signIn();
        View tab = profileTab();
        waitFor(() -> "pwel".equals(text(tab, R.id.people_name_tv)));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.people_information_layout).getVisibility());
        assertEquals("怀孕第25周", text(tab, R.id.baby_week_num_tv));
        assertEquals(AndTools.getStrTime(me.preProduction), text(tab, R.id.production_time_tv));

        // The unread-message dot is driven by a local broadcast, with no request to the server.
        LocalBroadcastManager.getInstance(home.get()).sendBroadcast(
                new Intent("new_message_action").putExtra("has_new_message", true));
        waitFor(() -> tab.findViewById(R.id.white_dot_img).getVisibility() == View.VISIBLE);

        tab.findViewById(R.id.people_img).performClick();
        Intent picture = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SimpleSampleActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(me.avatar, picture.getStringExtra(SimpleSampleActivity.IMAGE_URL_KEY));
        // Tapping the image closes the viewer.
        SimpleSampleActivity viewer = Robolectric.buildActivity(SimpleSampleActivity.class, picture).setup().get();
        viewer.findViewById(R.id.image).performClick();
        assertTrue(viewer.isFinishing());
        // The two arrays are parallel: each row at index i must open the screen at the same index.
        // Each click's intent is removed before the next.
        int[] rows = {R.id.people_information_layout, R.id.mine_health_layout, R.id.setting_layout,
                R.id.profile_message_img, R.id.change_production_time_layout};
        Class<?>[] screens = {AccountManagementActivity.class, PeoPleHeathActivity.class, SettingsActivity.class,
                MineMessageActivity.class, DatePickerActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next());
        }
    }

    @Test
    public void newDueDateIsSentAndShownOnReturn() {
        signIn();
        View tab = profileTab();
        waitFor(() -> "pwel".equals(text(tab, R.id.people_name_tv)));
        tab.findViewById(R.id.change_production_time_layout).performClick();
        DatePickerActivity picker = startedFrom(home.get(), DatePickerActivity.class);
        android.widget.DatePicker date = (android.widget.DatePicker) picker.findViewById(R.id.date);
        java.util.Calendar day = java.util.Calendar.getInstance();
        // A day 50 days ahead is chosen so it differs from the unset value that the wait below
        // tests for.
        day.add(java.util.Calendar.DAY_OF_MONTH, 50);
        date.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.save).performClick();
        Store.User me = server.store().userByPhone(SEED_PHONE);
        waitFor(() -> me.preProduction > 0);
        String shown = AndTools.getStrTime(me.preProduction);
        // The stored value is in seconds. Dividing the chosen day by 1000.0 gives the same
        // seconds, and both are formatted the same way, so only the date is compared.
        assertEquals(AndTools.getStrTime(day.getTimeInMillis() / 1000.0), shown);
        // The tab rereads the profile on resume, which is when the new date appears.
        home.pause().resume();
        waitFor(() -> shown.equals(text(tab, R.id.production_time_tv)));
        assertEquals(me.preProduction, PWApplication.getApplication().getCurrentUserProfile().getPre_production(), 0.001);
    }
}
