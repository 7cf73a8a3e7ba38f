/*
 * Exercises the post and comment actions of the community screens against the test server, and
 * signs in with signInCommunity where an action needs a user. Each action goes through the real
 * views: a row's like layout, a PopupWindow menu opened by menu(), or a comment row on
 * DetailsCommunityActivity reached through walkDetails(). Results are checked on both sides: the
 * row text or toast the app shows, and the CommunityStore or Store state the server kept. Between
 * the two, waitFor runs the main looper until the HTTP answer has been applied.
 */
package com.android.pwel.pwel.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.activity.DetailsCommunityActivity;
import com.android.pwel.pwel.community.activity.ReportActivity;
import com.android.pwel.pwel.community.fragment.CommunityTimelineFragment;
import com.android.pwel.pwel.profile.LoginActivity;
import com.android.pwel.pwel.server.CommunityStore;
import com.android.pwel.pwel.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Liking a post from its row, the post's menu (collect, delete, report) and a
 *  comment's menu on the details screen (delete, report). */
@RunWith(RobolectricTestRunner.class)
public class FeedActionsTest extends CommunityTestCase {
    /**
     * The seed post drawn at row 2 of the timeline when only the three seed posts are there; the
     * like and collect tests act on it.
     */
    private static final String TOP_POST = "f0000000000000000000000001";

    /**
     * Starts the 圈子 tab and waits until its timeline shows at least `rows` posts. Call
     * signInCommunity first where a signed-in user is needed, because the home screen waits for
     * whichever community token exists when it starts.
     */
    private ListView signedInTimeline(int rows) {
        HomeActivity home = startCommunityTab();
        return feedList(fragment(home, CommunityTimelineFragment.class), rows);
    }

    /** Opens a row's menu (a post's arrow, or a tap on a comment) and taps the menu's first or second entry; returns that entry's label. */
    private static String menu(ListView list, int row, int entryId) {
        // Feed rows have a popover arrow that opens the menu. Comment rows have none, so for them
        // the menu opens with an item click on that row instead.
        View arrow = row(list, row).findViewById(R.id.popover_arrow);
        if (arrow != null) {
            arrow.performClick();
        } else {
            list.performItemClick(null, row, row);
        }
        // The latest popup shown by the application is the menu just opened, since each call opens
        // exactly one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View entry = popup.getContentView().findViewById(entryId);
        String label = text(entry, entryId);
        entry.performClick();
        // The menu must close after a tap. The label is returned because the same entry id reads
        // collect or cancel collect, and delete or report, depending on the row and its state.
        assertFalse(popup.isShowing());
        return label;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void likeThenUnlikeFromTheRow() {
        String uid = signInCommunity();
        ListView list = signedInTimeline(3);
        View top = row(list, 2);
        assertEquals("营养师Lily", text(top, R.id.tv_name));
        CommunityStore.Feed post = community().feeds.get(TOP_POST);

        top.findViewById(R.id.like_layout).performClick();
        // Once the server answers, the row shows 1 like. The liker's uid is then in the post's
        // likes, and LILY, the author, has one unread LIKE message.
        waitFor(() -> text(top, R.id.tv_like).equals("1"));
        assertTrue(post.likes.containsKey(uid));
        assertEquals(1, server.store().unread(LILY, Store.Message.LIKE));

        top.findViewById(R.id.like_layout).performClick();
        // A second tap unlikes the post: the label goes back to 赞, the text a row shows with no
        // likes, and the likes map is empty.
        waitFor(() -> text(top, R.id.tv_like).equals("赞"));
        assertTrue(post.likes.isEmpty());
    }

    @Test
    public void collectAndUncollectAPostFromItsMenu() {
        String uid = signInCommunity();
        ListView list = signedInTimeline(3);
        // While the post is not collected, the first entry offers collect. After the server
        // answers, the collect_name_true toast appears and the store lists the post under the uid.
        assertEquals(str(R.string.people_information_collect), menu(list, 2, R.id.first_tv));
        waitFor(() -> str(R.string.collect_name_true).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(community().collected(uid, TOP_POST));

        // The same entry now offers cancel collect, and tapping it removes the post from the
        // user's collection in the store.
        assertEquals(str(R.string.people_information_cancel_collect), menu(list, 2, R.id.first_tv));
        waitFor(() -> !community().collected(uid, TOP_POST));
    }

    @Test
    public void deleteOnesOwnPostAndReportAnothersFromTheMenu() {
        String uid = signInCommunity();
        // The new post is the newest, so it sits at row 0, and the timeline grows to four rows.
        CommunityStore.Feed mine = community().addFeed(uid, "我的帖子");
        ListView list = signedInTimeline(4);

        // On one's own post the second entry is delete. Row 1 then already shows the walk post,
        // which sat at row 2 before, so the deleted row leaves the list at once. The store keeps
        // the post but marks it STATUS_DELETED.
        assertEquals(str(R.string.delete), menu(list, 0, R.id.second_tv));
        assertEquals("今天散步一小时 @豆豆 一起来吗", text(row(list, 1), R.id.tv_content));
        waitFor(() -> str(R.string.delete_true).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(CommunityStore.STATUS_DELETED, mine.status);

        // Row 0 is now another user's post, so the same entry reads report. It starts
        // ReportActivity with that post's id and type 1; comments are reported with type 2 below.
        assertEquals(str(R.string.report), menu(list, 0, R.id.second_tv));
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("f0000000000000000000000003", report.getStringExtra("id_key"));
        assertEquals(1, report.getIntExtra("type_key", -1));
    }

    /** The details of the seed post 今天散步一小时, opened from its row on the 圈子 tab. */
    private DetailsCommunityActivity walkDetails() {
        // Clicking row 1 starts DetailsCommunityActivity for a result. The screen is built from
        // that started intent, so it gets the same extras the app passed.
        HomeActivity home = startCommunityTab();
        ListView feeds = feedList(fragment(home, CommunityTimelineFragment.class), 3);
        feeds.performItemClick(row(feeds, 1), 1, 1);
        return Robolectric.buildActivity(DetailsCommunityActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * The adapter holds one item beyond the comments, so the wait is for rows + 1 items. For
     * example, two comments give a count of 3.
     */
    private static ListView comments(DetailsCommunityActivity details, int rows) {
        ListView comments = (ListView) details.findViewById(R.id.critic_listview);
        waitFor(() -> comments.getAdapter().getCount() == rows + 1);
        return comments;
    }

    @Test
    public void signedOutACommentsMenuOffersReportAndTheSignIn() {
        // Signed out, the comment menu still offers report as its second entry, but the tap starts
        // the sign-in screen rather than ReportActivity.
        DetailsCommunityActivity details = walkDetails();
        assertEquals(str(R.string.report), menu(comments(details, 1), 0, R.id.second_tv));
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteOnesOwnCommentAndReportAnothersFromTheCommentMenu() {
        String uid = signInCommunity();
        // A comment by the signed-in user is added to the post that walkDetails opens, so its list
        // holds the seed comment and hers, with hers at row 0.
        CommunityStore.Comment mine = community().addComment("f0000000000000000000000002", uid, "我也去", null, null);
        DetailsCommunityActivity details = walkDetails();
        ListView comments = comments(details, 2);

        // Row 1 is the seed comment by another user, so its menu reports it: ReportActivity gets
        // that comment's id and type 2.
        assertEquals(str(R.string.report), menu(comments, 1, R.id.second_tv));
        Intent report = shadowOf(details).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("m0000000000000000000000001", report.getStringExtra("id_key"));
        assertEquals(2, report.getIntExtra("type_key", -1));

        // Row 0 is her own comment, so the second entry deletes it. The adapter shrinks from 3 to
        // 2 items and the store no longer holds the comment.
        assertEquals(str(R.string.delete), menu(comments, 0, R.id.second_tv));
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertFalse(community().comments.containsKey(mine.id));
    }
}
