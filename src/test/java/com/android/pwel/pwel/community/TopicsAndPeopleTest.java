/*
 * Covers the topic list, people pages, the follows and fans lists and the favourites screen of the
 * community part, against the test server. Screens the app starts are built by follow() from the
 * intent the app started, so they get the same extras. Follow, fan and collect data are put in the
 * CommunityStore directly before the screens load. The tests then check the rows the app draws,
 * once waitFor sees enough adapter items; the last item is a footer.
 */
package com.android.pwel.pwel.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.activity.MineCollectActivity;
import com.android.pwel.pwel.community.activity.PeopleInformationActicity;
import com.android.pwel.pwel.community.activity.TopicCommonActivity;
import com.android.pwel.pwel.community.fragment.FansFragment;
import com.android.pwel.pwel.community.fragment.FavouritesFragment;
import com.android.pwel.pwel.community.fragment.FollowsFragment;
import com.android.pwel.pwel.community.fragment.TopicListFragment;
import com.android.pwel.pwel.community.fragment.TopicTimelineFragment;
import com.android.pwel.pwel.community.fragment.UserTimelineFragment;
import com.android.pwel.pwel.PWApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Topics and their timelines, follows and fans, the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class TopicsAndPeopleTest extends CommunityTestCase {

    /** A screen started from the intent the app last started from `from`. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the oldest intent that `from` started, asserts which screen it opens, and sets
        // that screen up from it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static PeopleInformationActicity profile(HomeActivity home, String uid) {
        // Opens a people page the way the app does, through its launch helper, so the intent
        // carries the uid extra.
        PeopleInformationActicity.launch(home, uid);
        return follow(home, PeopleInformationActicity.class);
    }

    @Test
    public void aTopicOpensItsTimeline() {
        HomeActivity home = startCommunityTab();
        home.findViewById(R.id.community_topic_layout).performClick();
        // Topics load into R.id.listview rather than the feed list id, and three seed topics are
        // expected.
        ListView topics = loadedList(fragment(home, TopicListFragment.class), R.id.listview, 3);
        assertEquals("#孕期饮食#", text(row(topics, 0), R.id.name));
        assertEquals("适合准妈妈的运动", text(row(topics, 1), R.id.content));

        // The timeline of the topic in row 2 holds one post.
        topics.performItemClick(row(topics, 2), 2, 2);
        TopicCommonActivity topic = follow(home, TopicCommonActivity.class);
        ListView feeds = feedList(fragment(topic, TopicTimelineFragment.class), 1);
        assertEquals(2, feeds.getAdapter().getCount());  // the one post of 产检经验 and the footer
        assertEquals("#产检经验# 唐筛顺利通过[微笑]", text(row(feeds, 0), R.id.tv_content));
    }

    @Test
    public void followsAndFansListsFollowFromARowAndOpenItsPage() {
        String uid = signInCommunity();
        HomeActivity home = startHome();
        // MIMI's page is opened from a signed-in home screen. Her timeline shows one post, and her
        // follows tab lists LILY.
        PeopleInformationActicity mimi = profile(home, MIMI);
        ListView posts = feedList(shown(mimi, UserTimelineFragment.class), 1);
        assertEquals(2, posts.getAdapter().getCount());  // her one post and the footer
        assertEquals("今天散步一小时 @豆豆 一起来吗", text(row(posts, 0), R.id.tv_content));
        mimi.findViewById(R.id.attention_layout).performClick();
        ListView follows = loadedList(shown(mimi, FollowsFragment.class), R.id.listview, 1);
        assertEquals("营养师Lily", text(row(follows, 0), R.id.name));

        mimi.findViewById(R.id.fans_layout).performClick();
        ListView fans = loadedList(shown(mimi, FansFragment.class), R.id.listview, 1);
        View doudou = row(fans, 0);
        assertEquals("豆豆", text(doudou, R.id.name));
        // On a fan row the right image is the follow button, and it is visible for DOUDOU.
        View button = doudou.findViewById(R.id.right_img);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // A freshly drawn row 0 is checked, so its selected state comes from the adapter's data
        // after the server answered, not from the clicked view.
        waitFor(() -> row(fans, 0).findViewById(R.id.right_img).isSelected());
        assertTrue(community().follows(uid, DOUDOU));

        // Clicking the fan row opens that fan's people page by uid.
        fans.performItemClick(doudou, 0, 0);
        assertEquals(DOUDOU, shadowOf(mimi).getNextStartedActivity().getStringExtra("people_id_key"));
    }

    @Test
    public void fansComeTwentyAPageAndAFailedPageIsAskedForAgain() {
        signInCommunity();
        // With the 21 added fans, LILY has 22. Page one shows the newest 20, fan21 down to fan2,
        // and page two holds fan1 and 小米妈妈.
        for (int i = 1; i <= 21; i++) community().follow("fan" + i, LILY);
        PeopleInformationActicity lily = profile(startHome(), LILY);
        lily.findViewById(R.id.fans_layout).performClick();
        ListView fans = loadedList(shown(lily, FansFragment.class), R.id.listview, 20);
        assertEquals("fan21", text(row(fans, 0), R.id.name));
        // The footer is row 20, right after the 20 fans of page one.
        View footer = row(fans, 20);
        PWApplication app = PWApplication.getApplication();
        String token = app.getUmengToken();
        app.saveUmengToken("expired");
        // The toast count is compared rather than the latest text, so the wait ends only after a
        // new toast has shown.
        int toasts = ShadowToast.shownToastCount();
        footer.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        app.saveUmengToken(token);
        // The retry with the real token gets page 2, not page 3: 20 + 2 + 1 footer = 23 items.
        footer.performClick();
        waitFor(() -> fans.getAdapter().getCount() == 23);  // fan1 and 小米妈妈, then the footer
        assertEquals("fan1", text(row(fans, 20), R.id.name));
    }

    @Test
    public void anEmptyFollowsListShowsPeopleAgainOnRefresh() {
        String uid = signInCommunity();
        PeopleInformationActicity me = profile(startHome(), uid);
        me.findViewById(R.id.attention_layout).performClick();
        FollowsFragment follows = shown(me, FollowsFragment.class);
        ListView list = (ListView) follows.getView().findViewById(R.id.listview);
        // The newly signed-in user follows no one, so the follows list is hidden.
        waitFor(() -> list.getVisibility() == View.GONE);

        community().follow(uid, LILY);
        // After she follows LILY in the store, a refresh shows the list again with one row and the
        // footer.
        follows.onRefresh();
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        assertEquals("营养师Lily", text(row(list, 0), R.id.name));
    }

    @Test
    public void theFavouritesScreenListsCollectedPosts() {
        String uid = signInCommunity();
        // A post is collected directly in the store. The favourites screen, opened from the user's
        // own page, then lists it with its author, 小米妈妈.
        community().collect(uid, "f0000000000000000000000002");
        PeopleInformationActicity me = profile(startHome(), uid);
        me.findViewById(R.id.collect_tv).performClick();
        MineCollectActivity favourites = follow(me, MineCollectActivity.class);
        ListView list = feedList(fragment(favourites, FavouritesFragment.class), 1);
        // One collected post plus the footer.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("小米妈妈", text(row(list, 0), R.id.tv_name));
    }
}
