/*
 * Robolectric tests of the home screen's tab bar and of the token work done at start-up, run
 * against the server provided by ServerTestCase. launch resolves the manifest's MAIN/LAUNCHER
 * activity the way a launcher would, and it requires that activity to be a HomeActivity. The tests
 * then read tab labels and colours, poll until the application object holds a login or app token,
 * and check the message dot on the fourth tab.
 */
package com.android.pwel.pwel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.pwel.pwel.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ServerTestCase {

    private HomeActivity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when no activity in the package declares both MAIN and
        // LAUNCHER, which fails the assert on the next line.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no launcher activity", info);
        intent.setClassName(RuntimeEnvironment.getApplication(), info.activityInfo.name);
        // asSubclass throws ClassCastException if the launcher activity is not a HomeActivity, so
        // the test fails before any tab is read.
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(HomeActivity.class), intent)
                .setup().get();
    }

    /**
     * Each tab indicator holds a TextView with id R.id.text, and its colour reflects whether that
     * tab is selected.
     */
    private static TextView tabText(TabHost host, int i) {
        return (TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.text);
    }

    @Test
    public void launcherShowsFourTabsAndHighlightsTheChosenOne() throws Exception {
        HomeActivity home = launch();
        TabHost host = (TabHost) home.findViewById(android.R.id.tabhost);
        String[] titles = {"首页", "圈子", "发现", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabText(host, i).getText().toString());
        }
        // Only the selected tab's label uses the highlight colour; after switching to tab 2, the
        // first label falls back to the plain colour.
        assertEquals(Color.parseColor("#fa6175"), tabText(host, 0).getCurrentTextColor());

        host.setCurrentTab(2);
        assertEquals(Color.parseColor("#fa6175"), tabText(host, 2).getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"), tabText(host, 0).getCurrentTextColor());
    }

    @Test
    public void signedInStartFetchesTheUserTokenAndShowsTheMessageDot() throws Exception {
        signIn();
        Store.User user = server.store().userByPhone(SEED_PHONE);
        // A LIKE message stored for the user before the screen starts gives the app an unread
        // message to report.
        server.store().addMessage(user.communityUid, Store.Message.LIKE, "someone", "feed1", "");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("login", "Yes")).setup();
        final PWApplication app = PWApplication.getApplication();
        // Token fetching is asynchronous, so the test polls until the application reports a
        // signed-in state, then compares its uid with the user's community uid.
        waitFor(() -> app.getIsUmengLogin());
        assertEquals(user.communityUid, app.getUmengUid());

        // Pausing and resuming reruns the resume-time work, after which the dot on the fourth tab
        // (index 3) must become visible.
        controller.pause().resume();
        TabHost host = (TabHost) controller.get().findViewById(android.R.id.tabhost);
        final View dot = host.getTabWidget().getChildAt(3).findViewById(R.id.add);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        assertTrue(app.hasMessage());
    }

    @Test
    public void signedOutStartStoresTheAppToken() throws Exception {
        launch();
        final PWApplication app = PWApplication.getApplication();
        // Without a sign-in, the test waits for a non-empty token, which must be one the server
        // issued as an app token, and the login flag must stay false.
        waitFor(() -> !app.getUmengToken().isEmpty());
        assertTrue(server.store().isAppToken(app.getUmengToken()));
        assertEquals(false, app.getIsUmengLogin());
    }
}
