/*
 * Drives HomeActivity's 圈子 tab against the test server through the helpers of CommunityTestCase.
 * Each test starts the tab with startCommunityTab, clicks views and then checks one of four
 * things: the pager page, the selected state of the tab views, list scroll positions, or the
 * intent the click started. Started screens are not created here. Their intents queue up in the
 * shadow of HomeActivity and each getNextStartedActivity read takes the oldest, so every click
 * that starts a screen needs exactly one read.
 */
package com.android.pwel.pwel.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.activity.CompileActivity;
import com.android.pwel.pwel.community.activity.PeopleInformationActicity;
import com.android.pwel.pwel.community.fragment.CommunityTimelineFragment;
import com.android.pwel.pwel.community.fragment.HotFragment;
import com.android.pwel.pwel.profile.LoginActivity;
import com.android.pwel.pwel.profile.MineMessageActivity;
import com.android.pwel.pwel.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The 圈子 tab's four pages, its buttons and the new-message dot. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTabTest extends CommunityTestCase {

    /**
     * Clicks a view of the home screen and returns the class name of the screen that click
     * started. A click that starts nothing leaves next null, and the test then stops on
     * getComponent.
     */
    private static String clickAndGetStarted(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void tabsSwitchPagesAndADoubleTapScrollsOnlyThatList() {
        // Ten extra posts by LILY give both the timeline and the hot list at least ten rows, so
        // each list can later be scrolled to row 8.
        for (int i = 0; i < 10; i++) community().addFeed(LILY, "第" + i + "条");
        HomeActivity home = startCommunityTab();
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        ViewGroup recommend = (ViewGroup) home.findViewById(R.id.community_recomment_layout);
        ViewGroup hot = (ViewGroup) home.findViewById(R.id.community_hot_layout);
        assertTrue(recommend.getChildAt(0).isSelected());

        hot.performClick();
        // The page change of the ViewPager runs on the main looper, so the looper is idled for a
        // second before getCurrentItem is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        // Both children of the hot tab turn selected, and the first child of the recommend tab is
        // cleared.
        assertTrue(hot.getChildAt(0).isSelected() && hot.getChildAt(1).isSelected());
        assertFalse(recommend.getChildAt(0).isSelected());
        // On the topic page the compose button is hidden.
        home.findViewById(R.id.community_topic_layout).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.compile).getVisibility());

        // Both lists are waited for until they hold ten rows, then each is scrolled to row 8 so a
        // later scroll back to the top can be seen.
        ListView timeline = feedList(fragment(home, CommunityTimelineFragment.class), 10);
        ListView hotList = feedList(fragment(home, HotFragment.class), 10);
        timeline.setSelection(8);
        hotList.setSelection(8);
        // Two clicks on the hot tab while it is already shown count as a double tap. Only the hot
        // list goes back to row 0, and the timeline on the other page keeps row 8.
        hot.performClick();
        hot.performClick();
        // Idling two seconds lets the scroll back to the top finish before the positions are read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, hotList.getFirstVisiblePosition());
        assertEquals(8, timeline.getFirstVisiblePosition());
    }

    @Test
    public void signedOutTheButtonsOpenTheSignIn() {
        // Signed out, each of the three buttons starts LoginActivity instead of its own screen.
        HomeActivity home = startCommunityTab();
        assertEquals(LoginActivity.class.getName(), clickAndGetStarted(home, R.id.compile));
        assertEquals(LoginActivity.class.getName(), clickAndGetStarted(home, R.id.my_home));
        assertEquals(LoginActivity.class.getName(), clickAndGetStarted(home, R.id.profile_message_img));
    }

    @Test
    public void signedInTheButtonsOpenTheirScreensAndTheDotShowsNewMessages() {
        // The user signs in before the tab starts, so the home screen holds her community token.
        // The LIKE message stored for her uid is unread, so the white dot must turn visible once
        // the app has asked the server.
        String uid = signInCommunity();
        server.store().addMessage(uid, Store.Message.LIKE, LILY, "f0000000000000000000000001", "");
        HomeActivity home = startCommunityTab();
        waitFor(() -> home.findViewById(R.id.white_dot_img).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.compile).performClick();
        Intent compose = shadowOf(home).getNextStartedActivity();
        assertEquals(CompileActivity.class.getName(), compose.getComponent().getClassName());
        // The compose intent carries publish type 0. A default of -1 makes a missing extra fail
        // the check.
        assertEquals(0, compose.getIntExtra("publish__type_key", -1));
        home.findViewById(R.id.my_home).performClick();
        Intent mine = shadowOf(home).getNextStartedActivity();
        assertEquals(PeopleInformationActicity.class.getName(), mine.getComponent().getClassName());
        // My home opens the signed-in user's own people page, keyed by her community uid.
        assertEquals(uid, mine.getStringExtra("people_id_key"));
        assertEquals(MineMessageActivity.class.getName(), clickAndGetStarted(home, R.id.profile_message_img));
    }
}
